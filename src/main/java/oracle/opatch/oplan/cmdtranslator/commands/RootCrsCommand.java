/*
 * Turns a rootcrs automation action into a single perl invocation of crs/install/rootcrs.pl under
 * the context's first Oracle home. Parameters from every command in the action are appended in
 * order. A non-rolling flag is added when the plan environment's current deployment subtype asks
 * for it. The Builder makes the command only for a CommandAction typed rootcrs.
 */
package oracle.opatch.oplan.cmdtranslator.commands;

import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.common.OracleHome;

import oracle.opatch.oplan.cmdtranslator.CommandBuilder;
import oracle.opatch.oplan.cmdtranslator.CommandContext;
import oracle.opatch.oplan.oplan.OPlan;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Command;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.opatch.system.automation.jaxb.DeploymentSubType;
import oracle.opatch.system.automation.jaxb.Strategy;

/**
 * rootcrs.pl command.
 */
public class RootCrsCommand extends SimpleShellCommand {
    private static final String dstcrshomeOption = "-dstcrshome";
    private static final String nonrollingOption = "-nonrolling";
    Logger logger =
        Logger.getLogger(RootCrsCommand.class.getName());
    /**
     * Kept as a CommandAction so its command list can be read when the shell line is built.
     */
    CommandAction automationAction;

    /**
     * Constructor.
     * @param automationAction
     */
    public RootCrsCommand(CommandAction automationAction) {
        super(automationAction);
        this.automationAction = automationAction; 
    }

     /**
     * Generate rootcrs.pl command.
     */
    @Override
    public List<String> getShellCommands(CommandContext context) {
        logger.log(Level.FINE,
                "Generating rootcrs command.");
        OracleHome oh = context.getFirstTarget(OracleHome.class);
        String ohPath = oh.getPath();
        
        logger.log(Level.FINE, "OracleHome path = " + ohPath);
	    String plPath = ohPath + "/crs/install/rootcrs.pl";
	    
	    StringBuilder cmd = new StringBuilder("/usr/bin/perl " + plPath);

        List<Command> automationCommands =
            automationAction.getCommand();
        for (Command c : automationCommands) {
        	for (String param : c.getParameter()) {
        		// The -dstcrshome parameter, matched in any case, is emitted in lower case and
        		// followed by this home's path. For example, -DSTCRSHOME with home /u01/crs gives
        		// " -dstcrshome /u01/crs". Other parameters are trimmed and copied as given.
        		if (dstcrshomeOption.equalsIgnoreCase(param)) {
    				cmd.append(" ").append(dstcrshomeOption).append(" ").append(ohPath);
    			} else {
    				cmd.append(" ").append(param.trim());
    			}
        	}
        }

        // The property is read each time the line is built. A missing property matches nothing, so
        // no -nonrolling flag is added.
        String deploymentSubType = OPlan.getInstance().getOPlanEnv().getProperty("currentDeploymentSubType");
        if (DeploymentSubType.NON_ROLLING_UPGRADE.toString().equalsIgnoreCase(deploymentSubType)) {
            cmd.append(" ").append(nonrollingOption);
        }

        // One command line per call, returned in an immutable list.
        return Collections.singletonList(cmd.toString());
    }

    /**
     * Builder class.
     */
    public static class Builder implements CommandBuilder<RootCrsCommand> {
        /**
         * build RootCrsCommand.
         */
        public RootCrsCommand getCommand(ActionType actionType, Strategy strategy) {
            if (actionType instanceof CommandAction &&
                actionType.getType().equals(CommandActionType.rootcrs.toString())) {
                return new RootCrsCommand((CommandAction)actionType);
            }
            return null;
        }
    }
}
