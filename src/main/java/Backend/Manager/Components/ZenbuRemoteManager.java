/*
 * Talks to a metadata server over raw TCP on port 4369 using DataInput and DataOutput streams.
 * Each request starts with an int command: 1 syncs the whole metadata database, 2 fetches one
 * anime and 3 fetches one manga. Results are written into H2Manager. fetchCoverImage downloads a
 * cover from a URL already stored in H2Manager. Errors are printed and swallowed.
 */
package Backend.Manager.Components;

import Frontend.Components.ProgressView;
import Frontend.FrontendManager;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.URL;

import javafx.application.Platform;

public enum ZenbuRemoteManager {
	INSTANCE;

	public void getMetadataDB() {
		System.out.println("GETTING METADATA");
		
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				ProgressView.INSTANCE.setText("Getting latest metadata database");
			}
		});
		
		// The metadata.host property overrides the default host.
		try (Socket socket = new Socket(System.getProperty("metadata.host", "203.0.113.10"), 4369)) {
			System.out.println("SOCKET: " + socket.isConnected());
			DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
			DataInputStream dis = new DataInputStream(socket.getInputStream());
			
			// The request is command 1 followed by the local metadata_ver. The server replies with
			// a boolean saying whether a newer database exists.
			dos.writeInt(1);
			dos.writeInt(H2Manager.INSTANCE.getSettingInteger("metadata_ver"));
			
			boolean updateNeeded = dis.readBoolean();
			
			if (updateNeeded) {
				// The version is stored once the whole database is copied, so a failed download is fetched again
				int version = dis.readInt();
				// The loop reads until the server closes the stream, so only a count below
				// totalBytes is treated as a failure.
				int totalBytes = dis.readInt();
				File file = new File("metadata.h2.db");
				FileOutputStream fos = new FileOutputStream(file);
				byte[] buffer = new byte[1024];
				int bytesRead = 0, len;
				while ((len = dis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					bytesRead += len;
					// Reads can return fewer than 1024 bytes. The running total is copied for the
					// Runnable, so after reads of 1024, 1024 and 500 bytes the view shows 2548 of
					// totalBytes.
					int bytesSoFar = bytesRead;
					Platform.runLater(new Runnable() {
						@Override
						public void run() {
							ProgressView.INSTANCE.setProgress(bytesSoFar, totalBytes);
						}
					});
				}
				fos.close();
				if (bytesRead < totalBytes)
					throw new IOException("Metadata download cut off at " + bytesRead + " of " + totalBytes + " bytes");
				
				// The file is deleted only after a successful import. After a failure it stays on
				// disk, and the next download overwrites it.
				H2Manager.INSTANCE.copyAnimeMetadata();
				H2Manager.INSTANCE.copyMangaMetadata();
				H2Manager.INSTANCE.setSetting("metadata_ver", String.valueOf(version));
				
				file.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Runs after both success and failure, so the progress text is always cleared.
		Platform.runLater(new Runnable() {
			@Override
			public void run() {
				ProgressView.INSTANCE.setText("");
			}
		});
	}

	public void fetchMetadata(int zenbuID, FrontendManager.Medium medium) {
		try (Socket socket = new Socket(System.getProperty("metadata.host", "203.0.113.10"), 4369)) {
			DataOutputStream dos = new DataOutputStream(socket.getOutputStream());
			DataInputStream dis = new DataInputStream(socket.getInputStream());
			
			// The replies must be read in the order the server writes them: description, genres,
			// total units, type and image URL. readUTF limits each string to 65535 encoded bytes.
			switch (medium) {
				case ANIME:
					dos.writeInt(2);
					break;
				case MANGA:
					dos.writeInt(3);
					break;
			}
			dos.writeInt(zenbuID);
			
			String description = dis.readUTF();
			String genres = dis.readUTF();
			int totalUnits = dis.readInt();
			String type = dis.readUTF();
			String image = dis.readUTF();
			
			switch (medium) {
				case ANIME:
					H2Manager.INSTANCE.addAnimeMetadata(zenbuID, description, genres, totalUnits, type, image);
					// If the image download fails, the has-metadata flag stays unset even though
					// the text fields were stored.
					H2Manager.INSTANCE.addAnimeImage(zenbuID, new URL(image).openStream());
					H2Manager.INSTANCE.setAnimeHasMetadata(zenbuID, true);
					break;
				case MANGA:
					H2Manager.INSTANCE.addMangaMetadata(zenbuID, description, genres, totalUnits, type, image);
					H2Manager.INSTANCE.addMangaImage(zenbuID, new URL(image).openStream());
					H2Manager.INSTANCE.setMangaHasMetadata(zenbuID, true);
					break;
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Synchronized on INSTANCE, so concurrent cover fetches run one at a time. It writes only
	 * anime image data.
	 */
	public synchronized void fetchCoverImage(int zenbuID) {
		try {
			String imgURL = H2Manager.INSTANCE.getImageURL(zenbuID);
			
			URL urlObj = new URL(imgURL);
			H2Manager.INSTANCE.addAnimeImage(zenbuID, urlObj.openStream());
			H2Manager.INSTANCE.setAnimeHasMetadata(zenbuID, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
