/* Stand-in for the outside system-model library, which no registry serves: only what OPlan calls. */
package model.common;

/** A target of the system model, known by its name. */
public abstract class AbstractBaseTarget {
	private final String name;

	protected AbstractBaseTarget(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
