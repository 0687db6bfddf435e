// Stand-in for Epic Fight 20.x (not shipped): mod-bus event in which mods build their skills, by registry name.
package yesman.epicfight.api.forgeevent;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.event.IModBusEvent;
import yesman.epicfight.skill.Skill;

public class SkillBuildEvent extends Event implements IModBusEvent {
	private final Map<ResourceLocation, Skill> skills = new LinkedHashMap<>();

	public ModRegistryWorker createRegistryWorker(String modid) {
		return new ModRegistryWorker(modid);
	}

	public Map<ResourceLocation, Skill> getAllSkills() {
		return skills;
	}

	public class ModRegistryWorker {
		private final String modid;

		private ModRegistryWorker(String modid) {
			this.modid = modid;
		}

		/** Builds the skill from its registry name ("modid:name") and registers it. */
		public <S extends Skill> S build(String name, Function<String, S> constructor) {
			ResourceLocation id = new ResourceLocation(modid, name);
			S skill = constructor.apply(id.toString());
			skills.put(id, skill);
			return skill;
		}
	}
}
