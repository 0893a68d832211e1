/*
 * Stores numbered byte blocks for one table in a data file of 520-byte sectors, indexed by a file
 * holding a 6-byte entry per block id. An index entry gives the block length and first sector as
 * two 3-byte big-endian numbers; each sector begins with a header naming block id, part number,
 * next sector and table id. readBlock follows and checks this chain, while writeBlock rewrites an
 * existing chain in place or appends a new one.
 */
package unnamed;

import java.io.EOFException;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class FileStore  {
    private final RandomAccessFile dataFile;
    /**
     * Holds one sector for index entries, sector headers and read payload; being static, it is
     * shared by every instance.
     */
    private static final byte[] buffer = new byte[520];
    private final RandomAccessFile indexFile;
    private final int tableId;

    public FileStore(RandomAccessFile dataFile, RandomAccessFile indexFile, int tableId) {
	this.tableId = tableId;
	this.dataFile = dataFile;
	this.indexFile = indexFile;
    }

    public byte[] readBlock(int id) {

	synchronized(this.dataFile) {
	    byte[] data;
	    try {
		// Id 5 needs index bytes 30 to 35, so the index file must be at least 36 bytes long.
		if (this.indexFile.length() < id * 6 + 6) {
		    return null;
		} else {
		    this.indexFile.seek(id * 6);
		    this.indexFile.read(buffer, 0, 6);
		    int size = (buffer[2] & 255) + ((buffer[1] & 255) << 8) + ((buffer[0] & 255) << 16);
		    int sector = (buffer[5] & 255) + ((buffer[4] & 255) << 8) + ((buffer[3] & 255) << 16);
		    if (size < 0) {

			return null;
		    } else if (sector > 0 && sector <= this.dataFile.length() / 520L) {
			data = new byte[size];
			int read = 0;
			int part = 0;

			while (read < size) {
			    if (sector == 0) {
				return null;
			    }

			    this.dataFile.seek(sector * 520L);
			    int chunk = size - read;
			    int headerSize;
			    int blockId;
			    int blockPart;
			    int nextSector;
			    int blockTable;
			    // Ids above 65535 use a 10-byte sector header, others an 8-byte one
			    if (id > 65535) {
				// The 10-byte header's 4-byte id leaves 510 payload bytes, while the 8-byte
				// header's 2-byte id leaves 512.
				if (chunk > 510) {
				    chunk = 510;
				}

				headerSize = 10;
				this.dataFile.read(buffer, 0, chunk + headerSize);
				blockId = (buffer[3] & 255) + ((buffer[2] & 255) << 8) + ((buffer[0] & 255) << 24) + ((buffer[1] & 255) << 16);
				blockPart = (buffer[5] & 255) + ((buffer[4] & 255) << 8);
				nextSector = ((buffer[7] & 255) << 8) + ((buffer[6] & 255) << 16) + (buffer[8] & 255);
				blockTable = buffer[9] & 255;
			    } else {
				// A 1200-byte block with a small id spans three sectors holding 512, 512 and 176
				// bytes.
				if (chunk > 512) {
				    chunk = 512;
				}

				headerSize = 8;
				this.dataFile.read(buffer, 0, chunk + headerSize);
				blockId = (buffer[1] & 255) + ((buffer[0] & 255) << 8);
				blockPart = ((buffer[2] & 255) << 8) + (buffer[3] & 255);
				nextSector = ((buffer[5] & 255) << 8) + ((buffer[4] & 255) << 16) + (buffer[6] & 255);
				blockTable = buffer[7] & 255;
			    }

			    // A header that names another block, skips a part or belongs to another table
			    // makes the whole read return null rather than partial data.
			    if (blockId != id || part != blockPart || blockTable != this.tableId) {
				return null;
			    }

			    if (nextSector < 0 || nextSector > this.dataFile.length() / 520L) {
				return null;
			    }

			    int end = chunk + headerSize;
			    for (int i = headerSize; i < end; ++i) {
				data[read++] = buffer[i];
			    }

			    sector = nextSector;
			    ++part;
			}
		    } else {
			return null;
		    }
		}
	    } catch (IOException e) {
		return null;
	    }
	    return data;
	}
    }

    public synchronized boolean writeBlock(int length, byte[] data, int id) {
	// The first pass reuses the sectors of an existing chain; if there is no valid index entry or
	// the chain does not match, the block is written fresh at the end of the data file.
	boolean written = this.writeChain(true, id, length, data);
	if (!written) {
	    written = this.writeChain(false, id, length, data);
	}

	return written;
    }

    private boolean writeChain(boolean overwrite, int id, int length, byte[] data) {

	synchronized(this.dataFile) {
	    boolean success;
	    try {
		int sector;
		if (overwrite) {
		    if (this.indexFile.length() < id * 6 + 6) {
			return false;
		    }

		    this.indexFile.seek(id * 6);
		    this.indexFile.read(buffer, 0, 6);
		    sector = ((buffer[4] & 255) << 8) + ((buffer[3] & 255) << 16) + (buffer[5] & 255);
		    if (sector <= 0 || sector > this.dataFile.length() / 520L) {
			return false;
		    }
		} else {

		    // Rounds up to whole sectors, so a 1041-byte file appends at sector 3 and a 1040-byte
		    // one at sector 2; sector 0 is skipped.
		    sector = (int)((this.dataFile.length() + 519L) / 520L);
		    if (sector == 0) {
			sector = 1;
		    }
		}

		buffer[0] = (byte)(length >> 16);
		buffer[1] = (byte)(length >> 8);
		buffer[2] = (byte)length;
		buffer[3] = (byte)(sector >> 16);
		buffer[4] = (byte)(sector >> 8);
		buffer[5] = (byte)sector;
		// The index entry points at the new start before any sector is written, even if a later
		// write fails.
		this.indexFile.seek(id * 6);
		this.indexFile.write(buffer, 0, 6);
		int written = 0;

		for(int part = 0; written < length; ++part) {
		    int nextSector = 0;
		    if (overwrite) {
			this.dataFile.seek(sector * 520L);
			int blockId;
			int blockPart;
			int blockTable;
			if (id > 65535) {
			    try {
				this.dataFile.read(buffer, 0, 10);
			    } catch (EOFException e) {
				break;
			    }

			    blockId = ((buffer[2] & 255) << 8) + ((buffer[0] & 255) << 24) + ((buffer[1] & 255) << 16) + (buffer[3] & 255);
			    blockPart = (buffer[5] & 255) + ((buffer[4] & 255) << 8);
			    nextSector = (buffer[8] & 255) + ((buffer[6] & 255) << 16) + ((buffer[7] & 255) << 8);
			    blockTable = buffer[9] & 255;
			} else {
			    try {
				this.dataFile.read(buffer, 0, 8);
			    } catch (EOFException e) {
				break;
			    }

			    blockId = (buffer[1] & 255) + ((buffer[0] & 255) << 8);
			    blockPart = ((buffer[2] & 255) << 8) + (buffer[3] & 255);
			    nextSector = (buffer[6] & 255) + ((buffer[5] & 255) << 8) + ((buffer[4] & 255) << 16);
			    blockTable = buffer[7] & 255;
			}

			if (id != blockId || part != blockPart || this.tableId != blockTable) {
			    return false;
			}

			if (nextSector < 0 || nextSector > this.dataFile.length() / 520L) {
			    return false;
			}
		    }

		    // Once the existing chain runs out, or when appending, the next sector comes from the
		    // end of the file; if that equals the sector about to be written, which has not yet
		    // extended the file, the following one is used.
		    if (nextSector == 0) {
			overwrite = false;
			nextSector = (int)((this.dataFile.length() + 519L) / 520L);
			if (nextSector == 0) {
			    ++nextSector;
			}

			if (nextSector == sector) {
			    ++nextSector;
			}
		    }

		    if (id > 65535) {
			// The last chunk stores next sector 0 to end the chain.
			if (length - written <= 510) {
			    nextSector = 0;
			}

			buffer[0] = (byte)(id >> 24);
			buffer[1] = (byte)(id >> 16);
			buffer[2] = (byte)(id >> 8);
			buffer[3] = (byte)id;
			buffer[4] = (byte)(part >> 8);
			buffer[5] = (byte)part;
			buffer[6] = (byte)(nextSector >> 16);
			buffer[7] = (byte)(nextSector >> 8);
			buffer[8] = (byte)nextSector;
			buffer[9] = (byte)this.tableId;
			this.dataFile.seek(sector * 520L);
			this.dataFile.write(buffer, 0, 10);
			int chunk = length - written;
			if (chunk > 510) {
			    chunk = 510;
			}

			this.dataFile.write(data, written, chunk);
			written += chunk;
		    } else {
			if (length - written <= 512) {
			    nextSector = 0;
			}

			buffer[0] = (byte)(id >> 8);
			buffer[1] = (byte)id;
			buffer[2] = (byte)(part >> 8);
			buffer[3] = (byte)part;
			buffer[4] = (byte)(nextSector >> 16);
			buffer[5] = (byte)(nextSector >> 8);
			buffer[6] = (byte)nextSector;
			buffer[7] = (byte)this.tableId;
			this.dataFile.seek(sector * 520L);
			this.dataFile.write(buffer, 0, 8);
			int chunk = length - written;
			if (chunk > 512) {
			    chunk = 512;
			}

			this.dataFile.write(data, written, chunk);
			written += chunk;
		    }

		    sector = nextSector;
		}

		return true;
	    } catch (IOException e) {
		success = false;
	    }

	    return success;
	}
    }

    /**
     * Counts every 6-byte slot up to the highest written id; returns -1 when there is no index
     * file or its length cannot be read.
     */
    public long blockCount() {
	try {
	    if (this.indexFile == null)
		return -1L;
	    return this.indexFile.length() / 6L;
	} catch (Exception e) {
	    e.printStackTrace();
	    return -1;
	}
    }
}
