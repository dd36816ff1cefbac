package stats;

/**
 * One CDN's result in the video test report: the snapshot file, the bitrate played, the time to
 * prepare (ms) and the player's low/mid/high warning counts.
 */
public class TestResultItem {
    public String cdn = "";
    public String fileName = "";
    public String filePath = "";
    public String bitrate = "";
    public int preparedTime = 0;
    public int warningLow = 0;
    public int warningMid = 0;
    public int warningHigh = 0;
}
