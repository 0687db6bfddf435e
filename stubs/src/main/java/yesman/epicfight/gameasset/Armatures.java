// Stand-in for Epic Fight 20.x (not shipped): the biped armature with fixed bind offsets
// (model space: feet at the origin, facing -Z, right side +X).
package yesman.epicfight.gameasset;

import net.minecraft.resources.ResourceLocation;
import yesman.epicfight.api.animation.Joint;
import yesman.epicfight.api.asset.AssetAccessor;
import yesman.epicfight.api.model.Armature;

public final class Armatures {
	public static final AssetAccessor<Armature> BIPED = AssetAccessor.of(new ResourceLocation("epicfight", "entity/biped"), biped());

	private Armatures() {}

	private static Armature biped() {
		Joint root = new Joint("Root", null, 0.0F, 0.0F, 0.0F);
		Joint torso = new Joint("Torso", root, 0.0F, 0.75F, 0.0F);
		Joint chest = new Joint("Chest", torso, 0.0F, 0.375F, 0.0F);
		Joint head = new Joint("Head", chest, 0.0F, 0.375F, 0.0F);
		Joint armR = new Joint("Arm_R", chest, 0.375F, 0.25F, 0.0F);
		Joint handR = new Joint("Hand_R", armR, 0.0F, -0.625F, 0.0F);
		Joint toolR = new Joint("Tool_R", handR, 0.0F, -0.0625F, -0.0625F);
		Joint armL = new Joint("Arm_L", chest, -0.375F, 0.25F, 0.0F);
		Joint handL = new Joint("Hand_L", armL, 0.0F, -0.625F, 0.0F);
		Joint toolL = new Joint("Tool_L", handL, 0.0F, -0.0625F, -0.0625F);
		return new Armature("biped", root, torso, chest, head, armR, handR, toolR, armL, handL, toolL);
	}
}
