package oracle.opatch.oplan.cmdtranslator;

import model.common.Host;

import oracle.opatch.oplan.exec.api.ExecutionStep;
import oracle.opatch.system.automation.jaxb.ActionType;

public class CommandUtils {
	/**
	 * A step with no commands yet, on the context's host, named by name or, when that is null,
	 * by the action's type.
	 */
	public static ExecutionStep getBasicExecutionStep(ActionType action, CommandContext context, String name) {
		return new ExecutionStep(name == null ? action.getType() : name, context.getFirstTarget(Host.class));
	}
}
