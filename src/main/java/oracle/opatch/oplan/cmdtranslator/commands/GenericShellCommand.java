/*
 * Turns a CommandAction into shell lines for SimpleShellCommand, which puts them into one step per
 * OracleHome; the context is never read, so every home gets the same lines.
 */
package oracle.opatch.oplan.cmdtranslator.commands;

import java.util.ArrayList;
import java.util.List;

import oracle.opatch.oplan.cmdtranslator.CommandContext;
import oracle.opatch.system.automation.jaxb.Command;
import oracle.opatch.system.automation.jaxb.CommandAction;

/**
 * Runs each command of the action, its source with its parameters, on each OracleHome.
 */
public class GenericShellCommand extends SimpleShellCommand {
	private final CommandAction commandAction;

	public GenericShellCommand(CommandAction automationAction) {
		super(automationAction);
		this.commandAction = automationAction;
	}

	@Override
	public List<String> getShellCommands(CommandContext context) {
		List<String> cmds = new ArrayList<String>();
		for (Command c : commandAction.getCommand()) {
			StringBuilder cmd = new StringBuilder(getSource(c));
			for (String param : c.getParameter()) {
				// Each parameter is trimmed and joined after one space, e.g. source run.sh with
				// parameters " -a " and "b" gives "run.sh -a b".
				cmd.append(" ").append(param.trim());
			}
			cmds.add(cmd.toString());
		}
		return cmds;
	}

	protected String getSource(Command c) {
		return c.getSource().getValue();
	}
}
