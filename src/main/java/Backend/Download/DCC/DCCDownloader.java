package Backend.Download.DCC;

import Frontend.Main;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import javafx.beans.property.SimpleStringProperty;
import javafx.beans.property.StringProperty;

import javax.swing.Timer;

public class DCCDownloader extends Thread {

    private String DCCInfo;
    private String DCCRequest;
    private String address;
    private String filename; // File name.
    private int port;
    private long filesize; // Size announced by the sender.
    // Used for the DCC transferring file
    private Boolean continueDownload = true;
    private Socket transferSocket = null; // the socket for the file transfer
    private BufferedInputStream netIn = null; // the reader for the socket (from the sender)
    private BufferedOutputStream netOut = null; // the writer for the socket (to the sender)
    private BufferedOutputStream fileOut = null;
    private String outputFolder;

    // buffer for reading bytes
    private byte[] receiveBuffer = new byte[4096];
    private byte[] replyBuffer = new byte[4];

    // number of bytes read (this is for showing in the gui)
    private int bytesRead = 0;
    private long bytesTransferred = 0;
    private long bytesTransferredOld = 0;
    private long bytesTransferredNew = 0;

    private ActionListener updateSpeed;

    private StringProperty displayName = new SimpleStringProperty("Not initialized");
    private StringProperty speed = new SimpleStringProperty("Place holder");

    private Timer updateTimer = new Timer(2000, updateSpeed);

    // A request that can't be sent throws, so no downloader is started for it
    public DCCDownloader(String DCCRequest) throws IOException {
        this.DCCRequest = DCCRequest;
        try {
            sendDCCRequest();
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    // Waits for the DCC info, then downloads the file while updating the speed
    @Override
    public void run() {
        updateSpeed = new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                bytesTransferredNew = bytesTransferred-bytesTransferredOld;
                setSpeed(Integer.toString((int)bytesTransferredNew/2048)); // bytes per 2 seconds to KB/s
                bytesTransferredOld = bytesTransferred;
            }
        };
        try {
            DCCInfo = Main.backendManager.myBot.DCCTransferStack.getDCCInfo();
            System.out.println("Got DCC Info");
            setupDCCFileTransfer(DCCInfo);
            System.out.println("Setup DCC Info done");
            updateTimer = new Timer(2000, updateSpeed);
            updateTimer.start();
            receiveFile();
            updateTimer.stop();
            setSpeed("Done");
            System.out.println("Done downloading");
        } catch (Exception e) {
            e.printStackTrace();
            updateTimer.stop();
            setSpeed("Error");
        }
        Main.backendManager.myBot.DCCManager.removeDCCDownloader(this);
    }

    private void sendDCCRequest() throws IOException {
        String bot = DCCRequest.split(" ")[0];
        String pack = DCCRequest.split(" ")[1];
        Main.backendManager.myBot.sendPrivateMessage(bot, "xdcc send " + pack);
    }

    // Stores the filename and returns the rest of the string so it can be parsed in setupDCCFileTransfer
    private String getFilename(String DCCInfo) {
        if(DCCInfo.startsWith("\"")) {                       // Quoted names look like: "fun.avi" 3405803786 27800 216203512
            filename = DCCInfo.substring(DCCInfo.indexOf("\"")+1,DCCInfo.lastIndexOf("\"")); // between quotes
            this.setdisplayName(filename);
            return DCCInfo.substring(DCCInfo.lastIndexOf("\" "));  // keep everything from the closing quote on
        } else {
            filename = DCCInfo.split(" ")[0];
            this.setdisplayName(filename);
            return DCCInfo.substring(DCCInfo.indexOf(" "));
        }
    }

    // Sets all info needed to perform DCC download.
    private void setupDCCFileTransfer(String DCCInfo) throws UnknownHostException, IOException {
        DCCInfo = getFilename(DCCInfo);
        address = convertLongToIP(Long.parseLong(DCCInfo.split(" ")[1])) ;
        port = Integer.parseInt(DCCInfo.split(" ")[2]);
        filesize = Long.parseLong(DCCInfo.split(" ")[3]);
        outputFolder = System.getProperty("user.home")+"/Desktop/";
        this.transferSocket = new Socket(address, port);
        netIn = new BufferedInputStream(this.transferSocket.getInputStream());
        netOut = new BufferedOutputStream(this.transferSocket.getOutputStream());
        // Only the last path element of the sender's name is used, so the file stays in the output folder
        try {
            this.fileOut = new BufferedOutputStream(new FileOutputStream(outputFolder+new File(filename).getName()));
        } catch (IOException e) {
            transferSocket.close();
            throw e;
        }
    }

    // Convert long ip to the actual xxx.xxx.xxx.xxx address that is required for dcc download.
    private String convertLongToIP(long longIP) {
        return ((longIP>>24)&0xFF) + "." + ((longIP>>16)&0xFF) + "." + ((longIP>>8)&0xFF) + "." + (longIP&0xFF);
    }

    // Sets the bool to false for receiveFile() and removes the DCCDownloader from the observableList
    public void interruptDownload(){
        continueDownload = false;
        Main.backendManager.myBot.DCCManager.removeDCCDownloader(this);
    }

    // downloads file from sender
    private void receiveFile() throws IOException {
        try {
            while ((bytesRead = netIn.read(receiveBuffer, 0, receiveBuffer.length)) >= 0 && continueDownload == true) {
                fileOut.write(receiveBuffer, 0, bytesRead);
                bytesTransferred += bytesRead;
                replyBuffer[0] = (byte) ((bytesTransferred >> 24) & 0xFF);
                replyBuffer[1] = (byte) ((bytesTransferred >> 16) & 0xFF);
                replyBuffer[2] = (byte) ((bytesTransferred >> 8) & 0xFF);
                replyBuffer[3] = (byte) ((bytesTransferred >> 0) & 0xFF);
                netOut.write(replyBuffer);
                netOut.flush();
            }
            fileOut.flush();
        } catch (Exception e) {
            e.printStackTrace();
            throw e; // a transfer cut off by the sender ends in "Error"
        } finally {
            fileOut.close();
            transferSocket.close();
        }
    }

    public String getdisplayName() {
        return displayName.get();
    }

    public void setdisplayName(String inName) {
        this.displayName.set(inName);
    }

    public String getSpeed() {
        return speed.get();
    }

    public void setSpeed(String ispeed) {
        this.speed.set(ispeed);
    }

    public StringProperty speedProperty() {
        return speed;
    }

    public StringProperty displayNameProperty() {
        return displayName;
    }
}
