/*
 * Implements ByteStorage by forwarding each write and read of a byte array to a LicenseStore built
 * from the given uid name.
 */
package app.utils.settings;

import java.io.IOException;

import app.license.store.LicenseStore;

public class ByteStore implements ByteStorage
{
	private final LicenseStore store;

	public ByteStore( final String uidName )
	{
		this.store = new LicenseStore( uidName );
	}

	@Override
	public void write( final byte[] bytes ) throws IOException
	{
		store.write( bytes );
	}

	@Override
	public byte[] read() throws IOException
	{
		return store.read();
	}
}
