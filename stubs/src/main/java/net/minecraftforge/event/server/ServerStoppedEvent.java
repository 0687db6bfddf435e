// Stand-in for Forge 47 (not shipped): the server has stopped (the host's one server never stops, so it is not posted).
package net.minecraftforge.event.server;

import net.minecraftforge.eventbus.api.Event;

public class ServerStoppedEvent extends Event {
}
