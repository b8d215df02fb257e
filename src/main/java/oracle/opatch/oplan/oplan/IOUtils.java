package oracle.opatch.oplan.oplan;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class IOUtils {
	/**
	 * The whole text of the stream, read as UTF-8.
	 */
	public static String getContent(InputStream in) throws IOException {
		return new String(in.readAllBytes(), StandardCharsets.UTF_8);
	}
}
