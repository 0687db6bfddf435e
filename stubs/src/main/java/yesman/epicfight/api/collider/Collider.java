// Stand-in for Epic Fight 20.x (not shipped): a weapon hit shape (shape maths not modelled).
package yesman.epicfight.api.collider;

public final class Collider {
}
