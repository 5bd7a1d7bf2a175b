package Backend.Download.DCC;

import java.util.Stack;

public class DCCTransferStack {

    // Used to receive dcc packets
    private final Stack<String> DCCInfoStack = new Stack<>();
    private final Stack<String> DCCRequestStack = new Stack<>();

    private boolean DCCInfoStackActivated = false;
    private boolean DCCRequestStackActivated = false;

    private String DCCInfo;
    private String DCCRequest;

    // Takes the most recently added DCC info and returns it to the DCCDownloader
    // if the stack is empty it waits until something has been added
    public String getDCCInfo() throws InterruptedException {
        synchronized(DCCInfoStack) {
            while (DCCInfoStackActivated || DCCInfoStack.isEmpty()) {
                DCCInfoStack.wait();
            }
            // if the stack is not activated and it's not empty then perform the following
            DCCInfoStackActivated = true;
            DCCInfo = DCCInfoStack.pop();
            DCCInfoStackActivated = false;
            DCCInfoStack.notifyAll();
        }
        return DCCInfo;
    }

    // Adds the received ctcp packet to the DCCInfoStack
    public void addDCCInfo(String DCCInfo) throws InterruptedException{
        synchronized(DCCInfoStack) {
            while(DCCInfoStackActivated) {
                DCCInfoStack.wait();
            }
            DCCInfoStackActivated = true;
            DCCInfoStack.push(DCCInfo);
            DCCInfoStackActivated = false;
            DCCInfoStack.notifyAll();
        }
    }

    public String getDCCRequest() throws InterruptedException {
        synchronized(DCCRequestStack) {
            while (DCCRequestStackActivated || DCCRequestStack.isEmpty()) {
                DCCRequestStack.wait();
            }
            // if the stack is not activated and it's not empty then perform the following
            DCCRequestStackActivated = true;
            DCCRequest = DCCRequestStack.pop();
            DCCRequestStackActivated = false;
            DCCRequestStack.notifyAll();
        }
        return DCCRequest;
    }

    public void addDCCRequest(String DCCRequest) throws InterruptedException{
        synchronized(DCCRequestStack) {
            while(DCCRequestStackActivated) {
                DCCRequestStack.wait();
            }
            DCCRequestStackActivated = true;
            DCCRequestStack.push(DCCRequest);
            DCCRequestStackActivated = false;
            DCCRequestStack.notifyAll();
        }
    }

}
