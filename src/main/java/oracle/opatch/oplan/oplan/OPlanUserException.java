package oracle.opatch.oplan.oplan;

import oracle.opatch.oplan.resource.OPlanBundle;

/**
 * An error the user can mend; its message is the OPlanBundle text of the key.
 */
public class OPlanUserException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public OPlanUserException(String key, Object[] args) {
		super(OPlanBundle.getMessage(OPlanUserException.class, key, args));
	}
}
