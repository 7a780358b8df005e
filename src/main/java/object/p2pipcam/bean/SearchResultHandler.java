package object.p2pipcam.bean;

/**
 * Receives one camera found by the LAN search; the fifth argument is its IP address.
 */
public interface SearchResultHandler {
    void setSearchResultData(int cameraType, String name, String model, String did, String ip, int port, int reserve);
}
