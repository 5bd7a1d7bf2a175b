/*
 * Watches which episode files are open by polling the OS every two seconds on a background thread
 * started by the constructor. It runs lsof on Linux and openfiles on Windows, and prints "Playing"
 * for files it recognises. On other platforms the thread ends at once. On Windows, matches are
 * checked against episodeList, which is cached from H2Manager and reloaded only by
 * refreshEpisodeList. On Linux, H2Manager is queried for each file.
 */
package Backend.Manager.Components;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public enum Scrobbler {
	INSTANCE;

	private String platform;

	private BufferedReader br;
	private ArrayList<HashMap> episodeList;

	// stderr is discarded, so a full error pipe never blocks the child
	private ProcessBuilder lsof = new ProcessBuilder("lsof").redirectError(ProcessBuilder.Redirect.DISCARD);
	private ProcessBuilder openfiles = new ProcessBuilder("openfiles", "/v", "/query").redirectError(ProcessBuilder.Redirect.DISCARD);
	private Process p;
	private Matcher m;
	
	/**
	 * Runs on first access to INSTANCE, which initialize lets callers trigger. The polling loops
	 * never exit.
	 */
	Scrobbler() {
		try {
			episodeList = H2Manager.INSTANCE.getAllEpisodeFilepaths();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		new Thread() {
			public void run() {
				platform = System.getProperty("os.name");
				System.out.println("Platform: " + platform);
				if (platform.startsWith("Linux")) {
					while (true) {
						lsofLinux();
						try {
							Thread.sleep(2000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} else if (platform.startsWith("Win")) {
					while (true) {
						lsofWinblows();
						try {
							Thread.sleep(2000);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}.start();
	}

	public void lsofLinux() {
		try {
			String line;
			p = lsof.start();
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));

			while ((line = br.readLine()) != null) {
				// Matches from the first slash to the end of the line, which is the path column.
				// For example, "vlc 123 u 10r REG ... /home/u/a.mkv" gives "/home/u/a.mkv".
				m = Pattern.compile("\\/(.*)").matcher(line);
				if (line.endsWith(".mkv")){
					// If a line ends in .mkv but has no slash, group throws, and the exception
					// ends this poll.
					m.find();
					String file = m.group();
					if (H2Manager.INSTANCE.checkIfEpisodeExists(file)) {
						System.out.println("Playing: " + file);
					}
				}
			}
			br.close();
			// Waits only after all the output is read, so the child process finishes and is
			// reaped.
			p.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void lsofWinblows() {
		try {
			String line;
			p = openfiles.start();
			BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));

			while ((line = br.readLine()) != null) {
				// Matches from a drive letter to the end of the line, for example
				// "C:\Videos\a.mkv". The match must equal a stored filepath exactly.
				m = Pattern.compile("[A-Z]:\\\\(.*)").matcher(line);
				if (m.find()){
					String file = m.group();
					for (int i = 0; i < episodeList.size(); i++) {
						if (file.equals(episodeList.get(i).get("filepath"))) {
							System.out.println("Playing: " + episodeList.get(i).get("filepath") + " : " + episodeList.get(i).get("episode"));
						}
					}
				}
			}
			br.close();
			p.waitFor();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Must be called after episodes are added, or the Windows check will not see them.
	 */
	public void refreshEpisodeList() {
		try {
			episodeList = H2Manager.INSTANCE.getAllEpisodeFilepaths();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void initialize() {
		// we do nothing
	}
}
