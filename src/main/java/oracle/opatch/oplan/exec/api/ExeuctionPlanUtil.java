/*
 * Picks plans out of a list by the operation of each plan's automation, keeping their order; each
 * filter builds a new list and leaves the input as it is.
 */
package oracle.opatch.oplan.exec.api;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.opatch.system.automation.jaxb.Operation;

public class ExeuctionPlanUtil {
	/** The first plan, or null when there is none. */
	public static ExecutionPlan first(List<ExecutionPlan> plans) {
		return plans.isEmpty() ? null : plans.get(0);
	}

	public static List<ExecutionPlan> applyNswitchbacks(List<ExecutionPlan> plans) {
		// A plan is kept when its operation is APPLY or SWITCHBACK, e.g. plans of APPLY, ROLLBACK
		// and SWITCHBACK give the first and the third.
		return withOperation(plans, Operation.APPLY, Operation.SWITCHBACK);
	}

	public static List<ExecutionPlan> rollbacks(List<ExecutionPlan> plans) {
		return withOperation(plans, Operation.ROLLBACK);
	}

	public static List<ExecutionPlan> switchbacks(List<ExecutionPlan> plans) {
		return withOperation(plans, Operation.SWITCHBACK);
	}

	/** The plans of any of the operations, in their order. */
	private static List<ExecutionPlan> withOperation(List<ExecutionPlan> plans, Operation... operations) {
		List<ExecutionPlan> res = new ArrayList<ExecutionPlan>();
		for (ExecutionPlan plan : plans) {
			if (Arrays.asList(operations).contains(plan.getAutomation().getOperation())) {
				res.add(plan);
			}
		}
		return res;
	}
}
