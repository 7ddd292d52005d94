package rp.settings;

public class RPServerConstants {
	
	public final static byte ADA_SYNC_INFO = 0x01;
	public final static byte STATUS_OK = 0x00;
	
	/**
	 * size of compiled sync info data.
	 */
	public final static int SIZE_SYNC_INFO = 276;
}
