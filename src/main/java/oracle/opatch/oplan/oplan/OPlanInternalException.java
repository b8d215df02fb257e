/*
 * An unchecked exception carrying only a message, so callers need not declare it.
 */
package oracle.opatch.oplan.oplan;

public class OPlanInternalException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public OPlanInternalException(String message) {
		super(message);
	}
}
