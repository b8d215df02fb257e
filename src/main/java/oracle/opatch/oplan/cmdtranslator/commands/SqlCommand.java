/*
 * Builds one execution step per RAC database. Each step opens sqlplus as the configured connect
 * role, with ORACLE_SID taken from srvctl for the step's host, and then adds SQL commands. For
 * apply, rollback, switchback and restore actions, the SQL comes from the patch metadata XML of
 * each rac-targeted OPatchSingleton. For any other type, it comes from the action's own sql
 * commands after context property substitution. getScriptLocationRoot picks whether the shell
 * starts in the Oracle home or its clone. Streams actions are left out in EM execution mode.
 */
package oracle.opatch.oplan.cmdtranslator.commands;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.common.AbstractBaseTarget;
import model.common.OracleHome;
import model.db_crs.RACDatabase;
import model.patchmodel.GenericSingletonPatch;
import model.patchmodel.OPatchSingleton;

import oracle.opatch.oplan.ExecutionMode;
import oracle.opatch.oplan.cmdtranslator.Command;
import oracle.opatch.oplan.cmdtranslator.CommandBuilder;
import oracle.opatch.oplan.cmdtranslator.CommandContext;
import oracle.opatch.oplan.cmdtranslator.CommandUtils;
import oracle.opatch.oplan.engine.ContextPopulator;
import oracle.opatch.oplan.exec.api.ExecutionStep;
import oracle.opatch.oplan.graphlib.ConfigGraph;
import oracle.opatch.oplan.oplan.OPlan;
import oracle.opatch.oplan.oplan.VariableResolver;
import oracle.opatch.oplan.patch.ApplicabilityTarget;
import oracle.opatch.oplan.patch.Patchmd;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.ApplySqlAction;
import oracle.opatch.system.automation.jaxb.SqlCommandType;
import oracle.opatch.system.automation.jaxb.Strategy;

/**
 * SQL command to apply or undo sql patches
 * for rac database.
 */
public class SqlCommand extends Command {
	/**
	 * Action type names, each compared ignoring case against the ApplySqlAction's type.
	 */
	private static String applyType = "apply";
	private static String rollbackType = "rollback";
	private static String switchbackType = "switchback";
	private static String restoreType = "restore";
	private static String streamsType = "Streams";
	
	/**
	 * Logger.
	 */
	Logger logger = Logger.getLogger(SqlCommand.class.getName());
	ApplySqlAction sqlAutomationAction;

	/**
	 * SqlCommand constructor.
	 */
	public SqlCommand(ApplySqlAction automationAction) {
		super(automationAction);
		this.sqlAutomationAction = automationAction;
	}

	/**
	 * The overridden implementation to construct sql commands to be run
	 * in an ExecutionStep.
	 */
	public ExecutionStep getExecutionStep(CommandContext context) {

		// The basic step supplies the host whose name the srvctl lookup below needs.
		ExecutionStep executionStep =
			CommandUtils.getBasicExecutionStep(sqlAutomationAction,
			                                   context, null);


		OracleHome  oh = context.getFirstTarget( OracleHome.class );
		RACDatabase db = context.getTarget( RACDatabase.class );

		String scriptLocationRoot = getScriptLocationRoot(context);
		
		// ORACLE_SID is resolved on the host when the line runs. srvctl reports this database's
		// instance on that node, and cut keeps the second space-separated field of that output.
		String cmd = "cd "+scriptLocationRoot + " ; ORACLE_HOME="+ oh.getPath() + " ORACLE_SID=$(" + oh.getPath() + "/bin/srvctl status instance -d " 
		             + db.getDatabaseName() +" -n " +executionStep.getHost().getHostName() +" | cut -d \' \' -f 2) " + oh.getPath()+"/bin/sqlplus / as " 
		             + sqlAutomationAction.getConnectAs();
	
		// The shell command goes into the step before any SQL command.
		executionStep.getCommand().add( new ExecutionStep.Command( cmd ));
			
		// Only these four types read SQL from patch metadata; in that case the action's own sql
		// commands are not turned into separate steps.
		if(applyType.equalsIgnoreCase(sqlAutomationAction.getType()) ||
			rollbackType.equalsIgnoreCase(sqlAutomationAction.getType()) ||
			switchbackType.equalsIgnoreCase(sqlAutomationAction.getType()) ||
			restoreType.equalsIgnoreCase(sqlAutomationAction.getType())) {
			List<GenericSingletonPatch> patches =
			OPlan.getInstance().getOPlanEnv().getPatchesBag().getPatchesForTargetType( ApplicabilityTarget.OPlanRecognizedApplicabilityTarget.rac );
			for(GenericSingletonPatch patch : patches) {
				if (patch instanceof OPatchSingleton) {
				OPatchSingleton opatchPatch = (OPatchSingleton) patch;
				String patchmdXMLContent = opatchPatch.getPatchMDxml(); 
					// A patch without metadata XML adds nothing. A parse failure is logged and
					// skips only that patch; the remaining patches still contribute.
					if (patchmdXMLContent != null && patchmdXMLContent.length() > 0) {
					try{
					Patchmd patchmd = new Patchmd(patchmdXMLContent);
					String sqlcmd = null;
					if (applyType.equalsIgnoreCase(sqlAutomationAction.getType())) {
						sqlcmd = buildSqlCmd(patchmd.getApplySQLPlusCommand());
					} else if (rollbackType.equalsIgnoreCase(sqlAutomationAction.getType())) {
						sqlcmd = buildSqlCmd(patchmd.getRollbackSQLPlusCommand());
					} else if (switchbackType.equalsIgnoreCase(sqlAutomationAction.getType())) {
						// Switchback uses the rollback script only to choose the patch type; the
						// SQL text comes from the action's last sql command. Restore uses the
						// apply script pointed at the clone.
						sqlcmd = buildSwitchbackCmd(context, patchmd.getRollbackSQLPlusCommand());
					} else if (restoreType.equalsIgnoreCase(sqlAutomationAction.getType())) {
						sqlcmd = buildRestoreCmd(context, patchmd.getApplySQLPlusCommand());
					}
					ExecutionStep.Command exeStepCmd = new ExecutionStep.Command(sqlcmd, ExecutionStep.Command.CommandType.SQL);
					executionStep.getCommand().add(exeStepCmd);
					} catch (Patchmd.PatchmdParsingException e) {
						logger.log(Level.WARNING,
							"PatchmdParsingException occurred in SqlCommand.getExecutionStep()",
		                    e);
					}
				}
			 }
		  }
		}
		else {	
			// Each sql command becomes its own SQL command with ${...} context properties
			// replaced. Its fatal error message is attached when error handling is given.
			for(oracle.opatch.system.automation.jaxb.SqlCommand sc : sqlAutomationAction.getSqlCommand()){
				String rep_sqlcmd = VariableResolver.replaceContextProperties(sc.getCommand().trim(),context);
				ExecutionStep.Command sqlcmd = new ExecutionStep.Command(rep_sqlcmd, ExecutionStep.Command.CommandType.SQL);
				if(sc.getErrorHandling() != null) {
					sqlcmd.setErrorMessage(sc.getErrorHandling().getFatalError());
				}
				executionStep.getCommand().add(sqlcmd);
				}
		}
			
        return executionStep;
    }


	/**
	 * Get the root of the script acting location: in the case of SCRIPT_IN_CLONED_ORACLE_HOME
	 * this is the clone home path; otherwise it is {@link OracleHome#getPath()}.
	 * INLINE_SOURCE is treated as SCRIPT_IN_ORACLE_HOME.
	 */
	private String getScriptLocationRoot(CommandContext context){
		//only set in this function
		SqlCommandType type = null;
		
		for(oracle.opatch.system.automation.jaxb.SqlCommand cmd : sqlAutomationAction.getSqlCommand()){
			SqlCommandType tmp = cmd.getType();
			
			if(tmp.equals(SqlCommandType.INLINE_SOURCE)){
				tmp = SqlCommandType.SCRIPT_IN_ORACLE_HOME;
			}
			
			// intialization
			if(type == null){
				type = tmp;
				continue;
			}
			
			// all command types must match after mapping INLINE_SOURCE
			if( !tmp.equals(type)){
				throw new IllegalArgumentException("Invalid automation xml: SQL command "+
				        "types under one apply-sql-action must all either be "+
				        "(INLINE_SOURCE and SCRIPT_IN_ORACLE_HOME) or "+
				        "(SCRIPT_IN_CLONED_ORACLE_HOME). Found both one of each "+
				        "variety in this case.");
			}
		}
		
		// With no sql commands, type stays null and the plain Oracle home path is used.
		if( SqlCommandType.SCRIPT_IN_CLONED_ORACLE_HOME.equals(type) ){
			OracleHome oh = context.getFirstTarget( OracleHome.class );		
			OracleHome clone = OPlan.getInstance().getMakeCloneHome().getHomeClone(oh);
			return clone.getPath();
		} else {
		    // otherwise use the Oracle Home path
            return context.getFirstTarget( OracleHome.class ).getPath();
		}
	}

	/**
	 * Gives command steps for each target.
	 */
    @Override
    protected List<ExecutionStep> generateExecutionSteps(ConfigGraph g, List<? extends  AbstractBaseTarget> actsOnlyOnTargets) {
        List<ExecutionStep> steps = new ArrayList<ExecutionStep>();
        // The targets passed in are treated as RAC databases, matching what getApplicableTargets
        // returns.
        List<RACDatabase> dbs = (List<RACDatabase>)actsOnlyOnTargets;
        for (RACDatabase target : dbs) {
            CommandContext context = ContextPopulator.populateContext(g, target);
            // The context is adjusted for the clone before the step is built, so every lookup in
            // getExecutionStep reads the adjusted context.
            if (sqlAutomationAction.isActsOnClone()) {
                ContextPopulator.fixCloneContext(context);
            }
            steps.add(getExecutionStep(context));
        }
        return steps;
    }
    
    /**
     * Returns applicable targets.
     */
    @Override
    protected List<? extends AbstractBaseTarget> getApplicableTargets(ConfigGraph g) {
        return g.getTargets(RACDatabase.class);
    }
    
    /**
     * Builds sql cmd from sql scripts.
     */
    private String buildSqlCmd(String sqlScript) {
    	// A null script yields an empty SQL command instead of failing.
    	if (sqlScript == null) {
    		logger.log(Level.WARNING,
                    "SqlCommand.buildSqlCmd(): Sql command is empty.");
    		return "";
    	}
    	// Only the first $ORACLE_HOME/ is turned into @, which makes a sqlplus run-script
    	// reference relative to the directory the shell line changed into. For example,
    	// "$ORACLE_HOME/rdbms/admin/x.sql" becomes "@rdbms/admin/x.sql".
    	return sqlScript.replaceFirst("\\$ORACLE_HOME\\/", "@");
    }
    
    /**
     * Builds sql cmd for switchback action
     */
    private String buildSwitchbackCmd(CommandContext context, String sqlScript) {
    	if (sqlScript == null || sqlScript.isEmpty()) {
    		logger.log(Level.WARNING,
                    "SqlCommand.buildSwitchbackCmd(): Sql command is empty.");
    		return "";
    	}
    	String patchType = null;
    	// PATCH_TYPE is chosen by the first of catexa, catpsu or catcpu found in the rollback
    	// script, checked in that order; with none of them ${PATCH_TYPE} stays as it is.
    	if (sqlScript.contains("catexa")) {
    		patchType = "EXA";
    	} else if (sqlScript.contains("catpsu")) {
    		patchType = "PSU";
    	} else if (sqlScript.contains("catcpu")) {
    		patchType = "CPU";
    	}
    	// Replacing property contained in '${}'
		String repSqlcmd = "";
    	 // Each pass overwrites repSqlcmd, so the result comes from the action's last sql command;
    	 // it is empty when there is none.
    	 for(oracle.opatch.system.automation.jaxb.SqlCommand sc : sqlAutomationAction.getSqlCommand()){
    		 String sqlcmd = sc.getCommand().trim();
    		 // Only the first ${PATCH_TYPE} is replaced, before the other context properties. For
    		 // example, a rollback script containing catpsu turns "x ${PATCH_TYPE}" into "x PSU".
    		 repSqlcmd = VariableResolver.replaceContextProperties(patchType == null ? sqlcmd : sqlcmd.replaceFirst("\\$\\{PATCH_TYPE\\}", patchType), context);
    	 }
    	 return repSqlcmd;
    }
    
    /**
     * Builds sql cmd for restore action
     */
    private String buildRestoreCmd(CommandContext context, String sqlScript) {
    	if (sqlScript == null) {
    		logger.log(Level.WARNING,
                    "SqlCommand.buildSqlCmd(): Sql command is empty.");
    		return "";
    	}
    	OracleHome oh = context.getFirstTarget( OracleHome.class );		
		OracleHome clone = OPlan.getInstance().getMakeCloneHome().getHomeClone(oh);
    	// The first $ORACLE_HOME becomes @ plus the clone path, and the slash after it is kept.
    	// For example, clone /u01/clone turns "$ORACLE_HOME/rdbms/admin/x.sql" into
    	// "@/u01/clone/rdbms/admin/x.sql".
    	return sqlScript.replaceFirst("\\$ORACLE_HOME", "@" + clone.getPath());
    }
    
    /**
     * To filter sql command currently only for streams.
     * @return true or false
     */
	@Override
	public boolean shouldIncludeStepInExecutionMode(ExecutionMode exeMode) {
		// In EM mode, the Streams command should not execute.
		if (ExecutionMode.EM.equals(exeMode) && streamsType.equalsIgnoreCase(sqlAutomationAction.getType())) {
			return false;
		}
		return true;
	}
	
    /**
     * Builder method. builds SqlCommand.
     */
    public static class Builder implements CommandBuilder<SqlCommand> {
        public SqlCommand getCommand(ActionType actionType, Strategy strategy) {
            // Any ApplySqlAction is accepted whatever its type value; the type matters only when
            // steps are built.
            if (!(actionType instanceof ApplySqlAction)) {
                return null;
            }
            return  new SqlCommand((ApplySqlAction) actionType);
        }
    }
}
