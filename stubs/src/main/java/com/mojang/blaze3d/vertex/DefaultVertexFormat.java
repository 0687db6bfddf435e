// Stand-in for Minecraft 1.20.1 (not shipped): the vertex layouts the mod's render types name.
package com.mojang.blaze3d.vertex;

public final class DefaultVertexFormat {
	public static final VertexFormat f_85812_ = new VertexFormat("new_entity");
	public static final VertexFormat f_85813_ = new VertexFormat("particle");

	private DefaultVertexFormat() {}
}
