package object.p2pipcam.utils;

/**
 * Receives the camera's JSON replies that BridgeService hands on to every registered stub.
 */
public abstract class ServiceStub {

    public void setRecievedMessage(String did, int msgId, String json) {
        onMessageRecieve(did, msgId, json);
    }

    public abstract void onMessageRecieve(String did, int msgId, String json);
}
