package oracle.opatch.oplan.patch;

import java.io.File;
import java.io.InputStream;
import java.util.List;
import java.util.zip.ZipInputStream;

import model.patchmodel.PatchPackage;

import oracle.opatch.oplan.patch.impl.PatchPackageFactoryImpl;
import oracle.osysmodel.patchsdk.PatchPackageException;

/**
 * Abstract factory for patch packages and bags; callers obtain it through getInstance().
 */
public abstract class PatchPackageFactory {
	public abstract PatchPackage getPatchPackageFromDir(File extractDir) throws PatchPackageException;
	public abstract PatchPackage getPatchPackageFromZip(final ZipInputStream patchPackageStream, final String patchPackageLocation) throws PatchPackageException;
	/**
	 * This returns the PatchBundle object which contains the list of patches
	 * within it. A PatchBundle is itself a patch
	 * 
	 * @throws PatchPackageException
	 *             If anything goes wrong
	 */
	public abstract PatchPackage getPatchBundleFromBundleStream(final InputStream bundleStream, final String patchPackageLocation)
			throws PatchPackageException;
	public abstract PatchPackagesBag getPatchPackageBagInstance();

	/**
	 * returns a PatchPackage instance based on the input parameters given
	 */
	public abstract PatchPackage getPatchPackage(String location, String type, List<String> targets) throws PatchPackageException;
	
	/**
	 * Each call creates a new implementation; no instance is shared.
	 */
	public static PatchPackageFactory getInstance(){
		return new PatchPackageFactoryImpl();
	}
}
