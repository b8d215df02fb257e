/*
 * Keeps the fixed set of patch validator-generators, a singleton one and a bundle one registered
 * at class load, and derives the PatchingTool constants they name. Both getters return the shared
 * static lists themselves, not copies.
 */
package oracle.opatch.oplan.patch;

import java.util.ArrayList;
import java.util.List;

import model.patchmodel.PatchingTool;

import oracle.osysmodel.patchsdk.PatchPackageException;
import oracle.osysmodel.patchsdk.PatchValidatorAndGenerator;

public class SupportedPatchTools {
	private static List<PatchingTool> oplanRecognizedPatchingTools = new ArrayList<PatchingTool>();
	private static List<PatchValidatorAndGenerator> supportedPatchValidatorsAndGenerators = new ArrayList<PatchValidatorAndGenerator>();	
	static {
			supportedPatchValidatorsAndGenerators.add(new OPatchSingletonPatchValidatorAndGenerator());
			supportedPatchValidatorsAndGenerators.add(new OPatchBundlePatchValidatorAndGenerator());
	}

	public static List<PatchValidatorAndGenerator> getSupportedPatchValidatorsAndGenerators() {
		return supportedPatchValidatorsAndGenerators;
	}
	
	/**
	 *  mapping internal to PatchValidatorAndGenerator with PatchingTool  
	 */
	public static List<PatchingTool> getOplanRecognizedPatchingTools() throws PatchPackageException{
		// Filled on the first call that finds it empty, mapping each validator's tool name through
		// PatchingTool.valueOf in registration order; a name with no matching constant becomes
		// PatchPackageException.
		if(oplanRecognizedPatchingTools.isEmpty()){
			for(PatchValidatorAndGenerator vg: getSupportedPatchValidatorsAndGenerators()){
				try{
					PatchingTool pt = PatchingTool.valueOf(vg.getPatchTool());
					oplanRecognizedPatchingTools.add(pt);
				}catch(IllegalArgumentException e){
					throw new PatchPackageException("The PatchValidatorAndGenerator doesn't have a recognized patch tool", e);
				}
			}
		}
		return oplanRecognizedPatchingTools;
	}
}
