/* Stand-in for the outside patch SDK of the system-model library, which no registry serves: only what OPlan calls. */
package oracle.osysmodel.patchsdk;

public class PatchPackageException extends Exception {
	private static final long serialVersionUID = 1L;

	public PatchPackageException(String message) {
		super(message);
	}

	public PatchPackageException(String message, Throwable cause) {
		super(message, cause);
	}

	public PatchPackageException(Throwable cause) {
		super(cause);
	}
}
