// Stand-in for Epic Fight 20.x (not shipped): a named weapon hit shape (shape maths not modelled).
package yesman.epicfight.api.collider;

public record Collider(String name) {
}
