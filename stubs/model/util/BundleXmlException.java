/* Stand-in for the outside system-model library, which no registry serves: only what OPlan calls. */
package model.util;

public class BundleXmlException extends Exception {
	private static final long serialVersionUID = 1L;

	public BundleXmlException(Throwable cause) {
		super(cause);
	}
}
