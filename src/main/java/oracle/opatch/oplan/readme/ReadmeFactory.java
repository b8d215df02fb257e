package oracle.opatch.oplan.readme;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import oracle.opatch.oplan.exec.api.ExecutionPlan;
import oracle.opatch.oplan.exec.api.ExecutionStep;
import oracle.opatch.oplan.graphlib.ConfigGraph;
import oracle.opatch.oplan.resource.OPlanBundle;
import oracle.opatch.system.automation.jaxb.Automation;
import oracle.opatch.system.automation.jaxb.DeploymentSubType;
import oracle.opatch.system.automation.jaxb.DeploymentType;

/**
 * What a readme is made of: the plans, the graph they were made on, the folder it is written
 * into, and the texts that describe each plan.
 */
public class ReadmeFactory {
	private final List<ExecutionPlan> plans;
	private final ConfigGraph graph;
	private final File readmeDir;

	public ReadmeFactory(List<ExecutionPlan> plans, ConfigGraph graph, File readmeDir) {
		this.plans = plans;
		this.graph = graph;
		this.readmeDir = readmeDir;
	}

	public List<ExecutionPlan> getPlans() {
		return plans;
	}

	public ConfigGraph getGraph() {
		return graph;
	}

	public File getReadmeDir() {
		return readmeDir;
	}

	/**
	 * The kind of the plan, which prefixes the keys of its texts: Inplace or Oplace, then the
	 * operation, then Rolling or NonRolling, e.g. OplaceApplyRolling.
	 */
	public String getBundleMessagePrefix(ExecutionPlan plan) {
		Automation a = plan.getAutomation();
		String operation = a.getOperation().name();
		return (DeploymentType.IN_PLACE.equals(a.getDeploymentType()) ? "Inplace" : "Oplace")
				+ operation.charAt(0) + operation.substring(1).toLowerCase()
				+ (DeploymentSubType.ROLLING.equals(a.getDeploymentSubType()) ? "Rolling" : "NonRolling");
	}

	/**
	 * The number of steps of the plan, then the numbers of its shell and of its SQL commands,
	 * each number between pre and post.
	 */
	public List<String> getStepsStats(ExecutionPlan plan, String pre, String post) {
		int shell = 0;
		int sql = 0;
		for (ExecutionStep step : plan.getSteps()) {
			for (ExecutionStep.Command c : step.getCommand()) {
				if (ExecutionStep.Command.CommandType.SQL.equals(c.getType())) {
					sql++;
				} else {
					shell++;
				}
			}
		}
		return Arrays.asList(OPlanBundle.getMessage(getClass(), "STEPS_STATS", pre + plan.getSteps().size() + post),
				OPlanBundle.getMessage(getClass(), "SHELL_STATS", pre + shell + post),
				OPlanBundle.getMessage(getClass(), "SQL_STATS", pre + sql + post));
	}

	/**
	 * The operation of the plan, which ends the keys of texts about all plans of that operation.
	 */
	public static String getOperationBundlePropertySuffixKey(ExecutionPlan plan) {
		return plan.getAutomation().getOperation().name();
	}
}
