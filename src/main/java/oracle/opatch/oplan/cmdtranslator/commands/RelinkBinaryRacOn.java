/*
 * Builds one shell line that relinks the Oracle binary with the RAC option turned on. It runs
 * inside the clone of the context's first Oracle home, not the home itself. The clone is looked up
 * through the OPlan singleton's clone-home holder. The Builder makes this command only for a
 * CommandAction typed RelinkBinaryRacOn.
 */
package oracle.opatch.oplan.cmdtranslator.commands;

import java.util.ArrayList;
import java.util.List;

import model.common.OracleHome;

import oracle.opatch.oplan.cmdtranslator.Command;
import oracle.opatch.oplan.cmdtranslator.CommandBuilder;
import oracle.opatch.oplan.cmdtranslator.CommandContext;
import oracle.opatch.oplan.oplan.OPlan;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.opatch.system.automation.jaxb.Strategy;

/**
 * relinkBinary command for clone on rac.
 */
public class RelinkBinaryRacOn extends SimpleShellCommand {
	/**
	 * Constructor.
	 * @param automationAction
	 */
	public RelinkBinaryRacOn(ActionType automationAction) {
		super(automationAction);
	}

	@Override
	public List<String> getShellCommands(CommandContext context) {
		List<String>  cmds = new ArrayList<String>();
        OracleHome oh = context.getFirstTarget(OracleHome.class);

	    // The working directory and ORACLE_HOME both come from the clone path, so make builds
	    // against the clone's rdbms/lib.
	    OracleHome clone = OPlan.getInstance().getMakeCloneHome().getHomeClone(oh); 
		// cd <CLONE_HOME>/rdbms/lib; ORACLE_HOME=<CLONE_HOME> make -f ins_rdbms.mk rac_on ioracle
		String cmd = "cd " + clone.getPath() + "/rdbms/lib; " +
				"ORACLE_HOME=" + clone.getPath() + " make -f ins_rdbms.mk " +
				"rac_on ioracle";
		
		cmds.add(cmd);

		return cmds;
	}
	
	/**
	 * Builder class.
	 */
	public static class Builder implements CommandBuilder {
		/**
		 * Get relinkcommand.
		 */
		public Command getCommand(ActionType actionType, Strategy strategy) {
			if ((actionType instanceof CommandAction) && 
					(actionType.getType().equals(CommandActionType.RelinkBinaryRacOn.toString()))){
				return new RelinkBinaryRacOn(actionType);
			}
			return null;
		}
	}
}
