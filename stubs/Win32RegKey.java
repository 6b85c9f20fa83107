/*
 * Stand-in for the Windows registry, which these machines lack. A key is read from a text file
 * in the registry's export format, whose path the system property "registry" gives: a
 * [HKEY_CURRENT_USER\path\of\key] line, then "name"="value" lines, \\ standing for one backslash.
 */
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.Hashtable;

public class Win32RegKey {
	static final int HKEY_CURRENT_USER = 0x80000001;
	static final int HKEY_LOCAL_MACHINE = 0x80000002;
	Hashtable values = new Hashtable();

	/**
	 * Throws Win32RegKeyException when the file can't be read or holds no such key.
	 */
	public Win32RegKey(int root, String path) {
		String key = "[" + (root == HKEY_CURRENT_USER ? "HKEY_CURRENT_USER"
			: root == HKEY_LOCAL_MACHINE ? "HKEY_LOCAL_MACHINE" : "?") + "\\" + path + "]";
		boolean found = false;
		try {
			BufferedReader r = new BufferedReader(new InputStreamReader(
				new FileInputStream(System.getProperty("registry", "")), "UTF-8"));
			boolean in = false;
			for (String line; (line = r.readLine()) != null;) {
				line = line.trim();
				int eq = line.indexOf("\"=\"");
				if (line.startsWith("[")) {
					// key names are not case sensitive
					in = line.equalsIgnoreCase(key);
					found = found || in;
				} else if (in && line.startsWith("\"") && eq > 0 && line.endsWith("\"")) {
					values.put(line.substring(1, eq),
						line.substring(eq + 3, line.length() - 1).replace("\\\\", "\\"));
				}
			}
			r.close();
		} catch (IOException e) {
			throw new Win32RegKeyException(e.toString());
		}
		if (!found) throw new Win32RegKeyException("no key " + key);
	}

	public Enumeration names() {
		return values.keys();
	}

	public Object getValue(String name) {
		return values.get(name);
	}
}
