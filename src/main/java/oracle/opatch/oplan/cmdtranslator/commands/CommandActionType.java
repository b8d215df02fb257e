package oracle.opatch.oplan.cmdtranslator.commands;

/**
 * The types of the command actions that oplan turns into commands.
 */
public enum CommandActionType {
	PrePostScript, RelinkBinaryRacOn, rootcrs, SqlPatch
}
