/*
 * Holds a growing list of patch packages and answers queries over it by package kind. Packages
 * enter only through add, which asks the subclass hook shouldAddToBag whether to keep each one;
 * nothing removes them. Queries filter the list with instanceof: getAllPatches flattens
 * engineered-system and bundle packages into their sub-patches, the per-kind getters return
 * top-level packages only, and the primary-package and list-string methods build on those getters.
 * List queries return unmodifiable lists built fresh per call, except getBagContents, which is a
 * live view of the bag.
 */
package oracle.opatch.oplan.patch;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import model.patchmodel.EngineeredSystemPatch;
import model.patchmodel.GenericSingletonPatch;
import model.patchmodel.PatchBundle;
import model.patchmodel.PatchPackage;

import oracle.osysmodel.patchsdk.PatchPackageException;

public abstract class PatchPackagesBag {
	private final Logger logger = Logger.getLogger(PatchPackagesBag.class.getName());
	private final List<PatchPackage> bag = new ArrayList<PatchPackage>();
	/**
	 * Optional override; while null, the primary package is elected from the bag's contents on
	 * each call.
	 */
	private PatchPackage primaryPatchPackage;
	
	public PatchPackagesBag(){
	};

	public void setPrimaryPatchPackage(PatchPackage primaryPatchPackage) {
		this.primaryPatchPackage = primaryPatchPackage;
	}
	/**
	 * The preference for elected patch package as the primaryPatchPackage is
	 * patch package which was explicitly set through setPrimaryPatchPackage() method >> Esys >> Patch Bundle >> Singleton patch
	 */
	public PatchPackage getPrimaryPatchPackage() {
		if(this.primaryPatchPackage != null){
			return this.primaryPatchPackage;	
		}
		// Picks the first package of the first non-empty kind, in bag order: an engineered-system
		// patch, else a bundle, else a singleton; an empty bag yields null.
		List<EngineeredSystemPatch> esysPatches = getEngineeredSystemPatches();
		if(esysPatches != null && esysPatches.size() > 0){
			return esysPatches.get(0);
		}
		List<PatchBundle> patchBundles = getBundlePatches();
		if(patchBundles!=null && patchBundles.size()> 0){
			return patchBundles.get(0);
		}
		List<GenericSingletonPatch> patches = getAllPatches();
		if(patches != null && patches.size() > 0){
			return patches.get(0);
		}
		
		return null;
	}

	/**
	 * @return an unmodifiable view of the collection of the elements which are in the bag
	 */
	public List<PatchPackage> getBagContents(){
		return Collections.unmodifiableList(bag);
	}

	/**
	 * Exceptions from the hook are logged and rethrown, and the package is then not added; a false
	 * result skips it quietly. Being final, this can only be shaped by subclasses through
	 * shouldAddToBag.
	 */
	public final void add(final PatchPackage p) throws PatchPackageException{
		try{
			this.logger.fine("Checking to add patch package: "+p+ " to the bag.");
			if(this.shouldAddToBag(p)){
				this.logger.fine("Check passes to add patch package: "+p+ " to the bag. Adding...");
				this.bag.add(p);
			}else{
				this.logger.fine("Check did not pass hence not adding patch package: "+p+ " to the bag. No exceptions where thrown.");
			}
		}catch(PatchPackageException e){
			this.logger.log(Level.SEVERE, 
					"Check did not pass hence not adding patch package: "+p+ " to the bag. Exceptions is being thrown.", e);
			throw e;
		}
	}

	/**
	 * it is upto each corresponding bag implementation to decide whether p should be added to the bag. 
	 * if decided otherwise an exception could be thrown.
	 */
	protected abstract boolean shouldAddToBag(PatchPackage p) throws PatchPackageException;
	
	/**
	 * returns all the patches which satisfy the given target
	 */
	public List<GenericSingletonPatch> getPatchesForTargetType(final ApplicabilityTarget.OPlanRecognizedApplicabilityTarget  target){
		assert target != null;
		List<ApplicabilityTarget.OPlanRecognizedApplicabilityTarget> targets = new ArrayList<ApplicabilityTarget.OPlanRecognizedApplicabilityTarget>();
		targets.add(target);
		return this.getPatchesForTargetTypes(targets);
	}
	
	/**
	 * returns all the patches which satisfy one of the corresponding targets
	 */
	public List<GenericSingletonPatch> getPatchesForTargetTypes(final List<ApplicabilityTarget.OPlanRecognizedApplicabilityTarget> targets){
		// These checks run only when assertions are enabled; otherwise an empty list yields an
		// empty result and a null list throws NullPointerException.
		assert targets != null;
		assert targets.size() > 0;
		// Targets are compared by their toString form against the strings each patch reports, so a
		// patch matches only when one of its applicable targets equals that exact text.
		List<String> targetsString = new ArrayList<String>(targets.size());
		for(ApplicabilityTarget.OPlanRecognizedApplicabilityTarget at: targets){
			targetsString.add(at.toString());
		}
		List<GenericSingletonPatch> res = new ArrayList<GenericSingletonPatch>();
		for(final GenericSingletonPatch p: this.getAllPatches()){
			// a patch can have multiple targets; add each patch only once.
			for(String at : p.getApplicableTargets() ){
				if(targetsString.contains(at)){
					// Relies on the patch type's equals, so a patch carrying two of the requested
					// targets still appears once.
					if(!res.contains(p)){
						res.add(p);
					}
				}
			}
		}
		return Collections.unmodifiableList(res);
	}

	/**
	 * returns all the patches
	 */
	public List<GenericSingletonPatch> getAllPatches(){
		List<GenericSingletonPatch> res = new ArrayList<GenericSingletonPatch>();
		for(final PatchPackage pp: this.bag){
			if(pp instanceof EngineeredSystemPatch){
				this.logger.log(Level.INFO, "Found patch at location "+pp.getPatchLocation()+" which is instance of EngineeredSystemPatch");
				EngineeredSystemPatch esys = (EngineeredSystemPatch)pp;
				// Sub-patches are added in their package's order, so the result follows bag order
				// with each composite expanded in place.
				for(GenericSingletonPatch p : esys.getSubPatches()){
					res.add(p);
				}
			}else if(pp instanceof PatchBundle){
				this.logger.log(Level.INFO , "Found patch at location "+pp.getPatchLocation()+" which is instance of PatchBundle");
				PatchBundle pb = (PatchBundle) pp;
				for(GenericSingletonPatch p : pb.getSubPatches()){
					res.add(p);
				}
			}else {
				this.logger.log(Level.INFO , "Found patch at location "+pp.getPatchLocation()+" which is instance of GenericSingletonPatch");
				// Any package that is neither engineered-system nor bundle must be a
				// GenericSingletonPatch, or this cast throws ClassCastException.
				GenericSingletonPatch p = (GenericSingletonPatch) pp;
				res.add(p);
			}
		}
		return Collections.unmodifiableList(res);
	}

	/**
	 * returns all singleton patches
	 */
	public List<GenericSingletonPatch> getSingletonPatches(){
		List<GenericSingletonPatch> res = new ArrayList<GenericSingletonPatch>();
		for(final PatchPackage pp: this.bag){
			// Only top-level singletons count here; sub-patches of bundles and engineered systems
			// are left out.
			if(pp instanceof GenericSingletonPatch){
				GenericSingletonPatch p = (GenericSingletonPatch) pp;
				res.add(p);
			}
		}
		return Collections.unmodifiableList(res);
	}
	
	/**
	 * returns all bundle patches
	 */
	public List<PatchBundle> getBundlePatches(){
		List<PatchBundle> res = new ArrayList<PatchBundle>();
		for(final PatchPackage pp: this.bag){
			if(pp instanceof PatchBundle){
				PatchBundle p = (PatchBundle) pp;
				res.add(p);
			}
		}
		return Collections.unmodifiableList(res);
	}
	
	/**
	 * returns all the esys patches
	 */
	public List<EngineeredSystemPatch> getEngineeredSystemPatches(){
		List<EngineeredSystemPatch> res = new ArrayList<EngineeredSystemPatch>();
		for(final PatchPackage pp: this.bag){
			if(pp instanceof EngineeredSystemPatch){
				EngineeredSystemPatch p = (EngineeredSystemPatch) pp;
				res.add(p);
			}
		}
		return Collections.unmodifiableList(res);
	}
	
	public String getPatchesListAsString(){
		StringBuilder sb = new StringBuilder();

		boolean first = true;
			
		// IDs are joined with ", " in the order engineered systems, bundles, singletons, each in
		// bag order; e.g. bundle 10 and singletons 20 and 30 give "10, 20, 30", and an empty bag
		// gives an empty string.
		for(final PatchPackage pp: this.getEngineeredSystemPatches() ){
			if(first){
				first = false;
				sb.append(pp.getPatchID());
			} else {
				sb.append(", ");
				sb.append(pp.getPatchID());
			}
		}
		
		for(final PatchPackage pp: this.getBundlePatches() ){
			if(first){
				first = false;
				sb.append(pp.getPatchID());
			} else {
				sb.append(", ");
				sb.append(pp.getPatchID());
			}
		}

		for(final PatchPackage pp: this.getSingletonPatches() ){
			if(first){
				first = false;
				sb.append(pp.getPatchID());
			} else {
				sb.append(", ");
				sb.append(pp.getPatchID());
			}
		}
		return sb.toString();
	}	
}
