package oracle.opatch.oplan.exec.api;

import java.util.ArrayList;
import java.util.List;

import model.common.Host;

/**
 * A step of a plan: commands run in order on one host.
 */
public class ExecutionStep {
	private final String name;
	private final Host host;
	private final List<Command> command = new ArrayList<Command>();

	public ExecutionStep(String name, Host host) {
		this.name = name;
		this.host = host;
	}

	public String getName() {
		return name;
	}

	public Host getHost() {
		return host;
	}

	public List<Command> getCommand() {
		return command;
	}

	/**
	 * A shell line, or SQL run in the SQL*Plus session that an earlier shell line opened.
	 */
	public static class Command {
		public enum CommandType {
			SHELL, SQL
		}

		private final String command;
		private final CommandType type;
		private String errorMessage;

		public Command(String command) {
			this(command, CommandType.SHELL);
		}

		public Command(String command, CommandType type) {
			this.command = command;
			this.type = type;
		}

		public String getCommand() {
			return command;
		}

		public CommandType getType() {
			return type;
		}

		/** What to tell the user when the command fails, or null. */
		public String getErrorMessage() {
			return errorMessage;
		}

		public void setErrorMessage(String errorMessage) {
			this.errorMessage = errorMessage;
		}
	}
}
