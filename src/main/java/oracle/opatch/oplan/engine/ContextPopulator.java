package oracle.opatch.oplan.engine;

import java.util.List;

import model.common.AbstractBaseTarget;
import model.common.OracleHome;

import oracle.opatch.oplan.cmdtranslator.CommandContext;
import oracle.opatch.oplan.graphlib.ConfigGraph;
import oracle.opatch.oplan.oplan.OPlan;

public class ContextPopulator {
	/**
	 * The context of a target: the target, then the targets linked to it, then those linked to
	 * them. A RAC database thus gets the homes it runs from and their hosts.
	 */
	public static CommandContext populateContext(ConfigGraph g, AbstractBaseTarget target) {
		CommandContext context = new CommandContext(target);
		for (AbstractBaseTarget linked : g.getLinkedTargets(target)) {
			context.addTarget(linked);
		}
		for (AbstractBaseTarget linked : g.getLinkedTargets(target)) {
			for (AbstractBaseTarget next : g.getLinkedTargets(linked)) {
				context.addTarget(next);
			}
		}
		return context;
	}

	/**
	 * Puts the clone of each OracleHome of the context in its place.
	 */
	public static void fixCloneContext(CommandContext context) {
		List<AbstractBaseTarget> targets = context.getTargets();
		for (int i = 0; i < targets.size(); i++) {
			if (targets.get(i) instanceof OracleHome) {
				targets.set(i, OPlan.getInstance().getMakeCloneHome().getHomeClone((OracleHome) targets.get(i)));
			}
		}
	}
}
