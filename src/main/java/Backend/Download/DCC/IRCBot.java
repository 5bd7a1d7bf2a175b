package Backend.Download.DCC;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;

/**
 *
 * This class describes irc connection *
 *
 */
public class IRCBot {

    private Socket socket;
    private BufferedReader in;
    private BufferedWriter out;

    private String nick;
    private String realName;
    private String channel;
    private String line;
    private String CTCPCommand;
    private String host;
    private int port = 6667;

    private IRCListener IRCListener = new IRCListener();
    public DCCManager DCCManager = new DCCManager();
    public DCCTransferStack DCCTransferStack = new DCCTransferStack();

    // switch to configurable file location.
    private int logFileIterator = 0;
    private File logFile = new File(System.getProperty("user.home") + "/Desktop/CAMS_Log_" + logFileIterator);
    private BufferedWriter logFileWriter;

    public IRCBot(File config) throws IOException, InterruptedException {
    }

    // Connects to server by creating a socket and other necessary tools.
    // Additionally starts the irc listener and the DCC manager, which reads this bot through
    // Main.backendManager, and sends the predefined nick and user paramaters.
    private void connect() throws IOException{
        socket = new Socket(host, port);
        in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        out = new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()));

        IRCListener.start();
        DCCManager.start();

        writeLine("NICK " + nick);
        writeLine("USER " + nick + " * * :" + realName);
    }

    // Write line to output using bufferedwriter
    private void writeLine(String message)throws IOException{
        if(!message.endsWith("\r\n")) {
            message = message + "\r\n";
        }
        System.out.println(message);
        out.write(message);
        out.flush();
    }

    // Joins a channel
    private void joinChannel(String channel) throws IOException {
        writeLine("JOIN " + channel);
    }

    // Sends a PRIVMSG to a user or channel.
    public void sendPrivateMessage(String target, String message) throws IOException {
        writeLine("PRIVMSG " + target + " :" + message);
    }

    // IRCListener is an IRC listening thread that logs every line and reacts to IRC replies.
    public class IRCListener extends Thread {
        @Override
        public void run(){
            while(logFile.exists()){
                logFileIterator++;
                logFile = new File(System.getProperty("user.home") + "/Desktop/CAMS_Log_" + logFileIterator);
            }



            try {
                logFileWriter = new BufferedWriter(new FileWriter(logFile));
                while((line = in.readLine()) != null) {
                    System.out.println(line); // Basically show to the user the line that has been read in the console (for testing purposes).

                    logFileWriter.write(line + "\n");
                    logFileWriter.flush();

                    switch(line.split(" ")[1]){ // Deals with several different responses from IRC
                        case "001":
                            System.out.println("Connected to server.");
                            joinChannel(channel);
                            break;
                        case "366":
                            break;
                        case "433": // The nickname is taken exit and leave now.
                            System.out.println("Nickname already in use, quitting...");
                            Quit();
                            break;
                    }

                    if(line.startsWith("PING")) {
                        writeLine(line.replace("PING", "PONG"));
                        System.out.println("We have been pinged.");
                    }

                    if(line.contains("Pat Examplebot")) {
                        sendPrivateMessage("#123qweasd","Thankyou master");
                    }

                    // For now it will only parse data from DCC which is identified from the first string being "DCC".
                    // CTCP messages start with ":\u0001" and end with \u0001
                    if(line.indexOf(":\u0001") > 0 && line.endsWith("\u0001")) {
                        CTCPCommand = line.substring(line.indexOf(":\u0001")+2,line.length()-1);
                        System.out.println("\n" + CTCPCommand + "\n");

                        if(CTCPCommand.split(" ").length >= 5) {
                            if(CTCPCommand.startsWith("DCC SEND ")) {
                                DCCTransferStack.addDCCInfo(CTCPCommand.split("DCC SEND ")[1]);
                            }
                        }
                    }

                    if(line.contains("Invalid Pack Number, Try Again")) {
                        System.out.println("Invalid pack number, getting next DCC request.");
                        DCCTransferStack.addDCCInfo("Invalid");
                    }

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                try {
                    logFileWriter.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
    }

    // Placeholder for writing lines to the log file; currently does nothing.
    private void writeLogFile(String line) {

    }

    // Connects the bot to the irc server, by defining connection parameters and calling the necessary functions.
    public void doIRCConnection(String host, String channel, String nick, String realName) throws IOException {
        this.host = host;
        this.channel = channel;
        this.nick = nick;
        this.realName = realName;
        connect();
    }

    // Closes the connection and stops the bot using System.exit
    private void Quit()throws IOException {
        in.close();
        out.close();
        socket.close();
        System.exit(0);
    }
}
