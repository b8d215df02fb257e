package oracle.opatch.oplan.cmdtranslator;

import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Strategy;

/**
 * Builds the command of an action it knows, and gives null for any other action.
 */
public interface CommandBuilder<T extends Command> {
	T getCommand(ActionType actionType, Strategy strategy);
}
