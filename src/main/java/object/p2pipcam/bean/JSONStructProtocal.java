package object.p2pipcam.bean;

/**
 * The camera's JSON configuration groups, one inner struct each.
 */
public class JSONStructProtocal {

    /** Image colour settings. */
    public class IPCNetCamColorCfg_st {
        public int Saturtion;
        public int Brightness;
        public int Contrast;
        public int Acutance;
    }
}
