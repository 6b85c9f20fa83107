/*
 * Builds a snapshot of every value under the current user's Explorer Shell Folders registry key
 * once, at construction, and serves the desktop and programs paths from that table.
 */
import java.util.Enumeration;
import java.util.Hashtable;

public class ShellStuff {
	static final boolean dump = false;
	Hashtable folders = new
			Hashtable();

	public ShellStuff() {
		Win32RegKey key = new Win32RegKey(
			Win32RegKey.HKEY_CURRENT_USER,
			"SOFTWARE\\MicroSoft\\Windows\\CurrentVersion\\Explorer\\Shell Folders"
		);
		for (Enumeration e = key.names(); e.hasMoreElements();) {
			String name = (String)e.nextElement();
			Object value = key.getValue(name);
if (dump) System.out.println(
	"index=" + name + ", value=" + value
);
			folders.put(name, value);
		}
	}

	public String getDesktopPath() {
		// Gives null if the key held no "Desktop" value.
		return (String)folders.get("Desktop");
	}

	public String getProgramsPath() {
		return (String)folders.get("Programs");
	}
}
