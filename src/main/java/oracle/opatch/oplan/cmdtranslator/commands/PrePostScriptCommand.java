/*
 * Resolves the pre- or post-patch script named by an automation command action to a file under a
 * RAC patch's custom/scripts directory. It passes that file's absolute path to the inherited shell
 * command as its source. getSource calls findScript, which reads the patch bag held by the OPlan
 * singleton's environment. isCommandApplicableForPatchesInContext reads the same bag, so the
 * command adds no steps when there are neither bundle patches nor engineered system patches. The
 * nested Builder makes the command only for a CommandAction whose type is PrePostScript.
 */
package oracle.opatch.oplan.cmdtranslator.commands;

import java.io.File;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.patchmodel.EngineeredSystemPatch;
import model.patchmodel.GenericSingletonPatch;
import model.patchmodel.OPatchSingleton;
import model.patchmodel.PatchBundle;

import oracle.opatch.oplan.cmdtranslator.CommandBuilder;
import oracle.opatch.oplan.oplan.OPlan;
import oracle.opatch.oplan.oplan.OPlanInternalException;
import oracle.opatch.oplan.patch.ApplicabilityTarget;
import oracle.opatch.oplan.patch.PatchPackagesBag;
import oracle.opatch.system.automation.jaxb.ActionType;
import oracle.opatch.system.automation.jaxb.Command;
import oracle.opatch.system.automation.jaxb.CommandAction;
import oracle.opatch.system.automation.jaxb.Strategy;

/**
 * Command to run pre/post script for RAC database patches.
 */
public class PrePostScriptCommand extends GenericShellCommand {

    /**
     * logger.
     */
    private Logger logger =
        Logger.getLogger(PrePostScriptCommand.class.getName());
    
    
    /**
     * The action to run the script.
     * @param automationAction -
     */
    public PrePostScriptCommand(CommandAction automationAction) {
        super(automationAction);
    }

	/**
	 * Picks a script location in two passes over the rac-targeted patches. When a bundle exists,
	 * the first OPatchSingleton whose location's parent differs from the first bundle's location
	 * wins. Example: a bundle at /p/bp and a patch at /q/123 give /q/123/custom/scripts/<script>.
	 * Failing that, the first OPatchSingleton whose only applicable target is rac wins. With no
	 * match it throws OPlanInternalException.
	 */
	protected File findScript(String script) {
			
    	PatchPackagesBag bag = OPlan.getInstance().getOPlanEnv().getPatchesBag();
    	List<PatchBundle> bps = bag.getBundlePatches();
    	// The bag must hold at least one bundle patch or engineered system patch. With only
    	// engineered system patches, bundle_root stays null and the first pass is skipped.
    	if(bps.size()==0){
    		List<EngineeredSystemPatch> eps = bag.getEngineeredSystemPatches();
    		if(eps.size()==0){
    			// if there is no bps, eps then exception
    			throw new OPlanInternalException("oplan needs at least one bundle");
    		}
    	}
    	
		File bundle_root=null;
    	// Only the first bundle in the list sets the root used for comparison.
    	if(bps!=null && !bps.isEmpty())
			bundle_root =  new File(bps.get(0).getPatchLocation());

		List<GenericSingletonPatch> patches = bag.getPatchesForTargetType(ApplicabilityTarget.OPlanRecognizedApplicabilityTarget.rac);
		
		if (bundle_root!=null)
			for (GenericSingletonPatch patch : patches) {
				// a patch located outside the bundle root
				if ((patch instanceof OPatchSingleton) && !(new File(patch
						.getPatchLocation()).getParentFile())
						.equals(bundle_root)) {
					File custom_scripts_dir = new File(
							patch.getPatchLocation(), "custom/scripts");

					return new File(custom_scripts_dir, script);
				}
			}
		// Fallback pass, also reached when every OPatchSingleton sits directly under the bundle
		// root.
		for(GenericSingletonPatch gsp : patches){
			if(gsp instanceof OPatchSingleton){
				List<String> atList = gsp.getApplicableTargets();
				// The target list must have exactly one entry, equal to rac; a patch that also
				// targets other types is passed over.
				if(atList.size()==1 && atList.get(0).equals(ApplicabilityTarget.OPlanRecognizedApplicabilityTarget.rac.toString())){
					logger.log(Level.INFO,"Found a patch "
							+ gsp.getPatchID()
							+ " only target as rac.");
					
					File custom_scripts_dir = new File(
							gsp.getPatchLocation(), "custom/scripts");

					return new File(custom_scripts_dir, script);
				}
			}
		}

		throw new OPlanInternalException("Can't find custom/scripts dir in patches.");
	}
    /**
     * If neither Bundle patch(s) nor Engineered Systems patch(s) present in the context, just return false so that this command won't contribute steps.
     * @return - boolean 
     */
	@Override
	public boolean isCommandApplicableForPatchesInContext() {
		// Runs the same bag check as findScript, but returns false where findScript would throw.
		PatchPackagesBag bag = OPlan.getInstance().getOPlanEnv().getPatchesBag();
		List<PatchBundle> bps = bag.getBundlePatches();
		if(bps.size()==0){
			List<EngineeredSystemPatch> eps = bag.getEngineeredSystemPatches();		
			if((eps==null)||(eps.size()==0)) {
				logger.fine("There are no bundle patches or engineered system patches in the context. Hence, "+ getClass().getName() +" will not return any steps.");
					return false;
				}
		}
		return true;
	}

    @Override
    protected String getSource(Command c) {
        // The source text is trimmed before lookup, so whitespace around it in the automation XML
        // never becomes part of the file name.
        return findScript(c.getSource().getValue().trim()).getAbsolutePath();
    }

    /**
     * PrePostScriptCommand Command Builder.
     */
    public static class Builder implements CommandBuilder {
    	/**
         * logger.
         */
        private Logger logger =
            Logger.getLogger(PrePostScriptCommand.class.getName());
    	
    	public oracle.opatch.oplan.cmdtranslator.Command getCommand(ActionType actionType, Strategy strategy) {
            logger.log(Level.FINEST,
                       "In construct");
            // Returns null for any other action, so this builder makes no command for it.
            if (actionType instanceof CommandAction &&
                actionType.getType().equals(CommandActionType.PrePostScript.toString())) {
                return new PrePostScriptCommand((CommandAction)actionType);
            }
            return null;
        }
    }
}
