package oracle.opatch.oplan.cmdtranslator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import model.common.AbstractBaseTarget;
import model.common.Host;
import model.common.OracleHome;
import model.db_crs.RACDatabase;

/**
 * The target a command acts on and the targets linked to it, in that order.
 */
public class CommandContext {
	/** Each property is the name of the first target of its type. */
	private static final Map<String, Class<? extends AbstractBaseTarget>> PROPERTY_TARGETS =
			Map.of("HOST_NAME", Host.class, "ORACLE_HOME", OracleHome.class, "DB_NAME", RACDatabase.class);
	private final AbstractBaseTarget target;
	private final List<AbstractBaseTarget> targets = new ArrayList<AbstractBaseTarget>();

	public CommandContext(AbstractBaseTarget target) {
		this.target = target;
		this.targets.add(target);
	}

	/** Adds a linked target, once. */
	public void addTarget(AbstractBaseTarget linked) {
		if (!targets.contains(linked)) {
			targets.add(linked);
		}
	}

	public List<AbstractBaseTarget> getTargets() {
		return targets;
	}

	/** The target the context was made for. */
	public <T extends AbstractBaseTarget> T getTarget(Class<T> type) {
		return type.cast(target);
	}

	/** The first of the context's targets of the given type, or null. */
	public <T extends AbstractBaseTarget> T getFirstTarget(Class<T> type) {
		for (AbstractBaseTarget t : targets) {
			if (type.isInstance(t)) {
				return type.cast(t);
			}
		}
		return null;
	}

	/** HOST_NAME, ORACLE_HOME or DB_NAME of the context, or null. */
	public String getProperty(String name) {
		Class<? extends AbstractBaseTarget> type = PROPERTY_TARGETS.get(name);
		AbstractBaseTarget t = type == null ? null : getFirstTarget(type);
		return t == null ? null : t.toString();
	}
}
