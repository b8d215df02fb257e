package oracle.opatch.oplan;

/**
 * Who runs the plans: EM, or oplan itself.
 */
public enum ExecutionMode {
	EM, OPLAN
}
