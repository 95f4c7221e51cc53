package com.fenbetia.wps;

import java.io.File;
import java.util.Comparator;
import java.util.regex.Pattern;

import com.fenbetia.Logger;

/**
 * Describes one cell data file: its name, version, size, type and path.
 */
public final class CellDataFile
{
	public static int instanceCount = 0;
	
	private static final String ESTR_0 = 
	decodeChars(toXorChars(""));
	
	private static final String ESTR_1 = 
	decodeChars(toXorChars(""));
	
	private static final String ESTR_2 = 
	decodeChars(toXorChars(""));
	
	private static final String ESTR_3 = 
	decodeChars(toXorChars(""));
	
	private static final String ESTR_4 = 
	decodeChars(toXorChars(""));
	
	private static final String ESTR_5 = 
	decodeChars(toXorChars(""));
	
	private static final String ESTR_6 = 
	decodeChars(toXorChars(""));
	
	private static final String ESTR_7 = 
	decodeChars(toXorChars(""));
	
	private static final String ESTR_8 = 
	decodeChars(toXorChars(""));
	
	private static final String ESTR_9 = 
	decodeChars(toXorChars(""));
	
	private static final String ESTR_10 = 
	decodeChars(toXorChars(""));
	
	/** Compares CellDataFiles according to versions */
	public static Comparator<CellDataFile> VERSION_COMPARATOR = new VersionComparator();

	/**
	 * Pattern for splitting the path into its parts
	 */
	private static final Pattern SPACE_PATTERN =
		Pattern.compile(" ");

	/**
	 * Pattern for splitting fields
	 */
	private static final Pattern CHAR_PATTERN =
		Pattern.compile("");

	/**
	 * Pattern for splitting file names
	 */
	private static final Pattern NAME_PATTERN =
		Pattern.compile(decodeChars(toXorChars("")));

	/**
	 * The logger
	 */
	private static final Logger LOG = Logger
			.getLogger(CellDataFile.class);

	/**
	 * The name of the file
	 */
	private final String name;

	/**
	 * The version of the file
	 */
	private final int version;

	/**
	 * The size of the file
	 */
	private final long size;

	/**
	 * The type of this file
	 */
	private final RadioType type;

	/**
	 * Whether the name starts with the ESTR_4 prefix 
	 */
	private final boolean prefixed;

	/**
	 * The path to the file if fromFile is true, else the resource.
	 * A resource with a remainder has the remainder after a space.
	 */
	private final String path;

	/**
	 * True if this CellDataFile was created from a file
	 */
	private final boolean fromFile;

	/**
	 * Creates a new CellDataFile instance.
	 * Private constructor; use one of the static factory methods instead.
	 */
	private CellDataFile(String name, int version, long size, RadioType type, boolean prefixed, String path,
			boolean fromFile)
	{
		this.name = name;
		this.version = version;
		this.size = size;
		this.type = type;
		this.prefixed = prefixed;
		this.path = path;
		this.fromFile = fromFile;
	}

	/**
	 * Creates a CellDataFile from a file (including its size).
	 * <p>
	 * If the file is not a recognized cell data file, null is returned.
	 *
	 */
	public static CellDataFile fromFile(File file)
	{
		return fromFile(file, file.length());
	}

	/**
	 * Creates a CellDataFile from a file, with a distinct size.
	 * <p>
	 * This routine does not use file.length() to determine the size.
	 * <p>
	 * If the file is not a recognized cell data file, null is returned.
	 */
	public static CellDataFile fromFile(File file, long size)
	{
		CellDataFile result = null;

		if(size < 0)
		{
			LOG.error(ESTR_8 + size);
		}
		else
		{
			String[] nameFields = NAME_PATTERN.split(file.getName(), -1);

			// keep only the first part of the file name
			String name = nameFields[0];

			// strip the special prefix if present
			boolean prefixed = (name.startsWith(ESTR_4));
			if(prefixed)
			{
				name = name.substring(ESTR_4.length());
			}

			String[] fileFields = CHAR_PATTERN.split(name, -1);

			if((fileFields.length != 2) && (fileFields.length != 3))
			{
				LOG.error(ESTR_7 + fileFields.length);
			}
			else
			{
				int nameField = fileFields.length - 2;
				int versionField = fileFields.length - 1;

				final RadioType type;
				if(fileFields.length == 2)
				{
					type = RadioType.AP;
				}
				else
				{
					type = RadioType.of(fileFields[0]);
				}
				if(type == null)
				{
					LOG.error(ESTR_5 + fileFields[0]);
				}
				else
				{
					// grab the version field
					final int version;
					try
					{
						version = Integer.parseInt(fileFields[versionField]);
					}
					catch(NumberFormatException e)
					{
						LOG.error(ESTR_2 + fileFields[versionField]);
						return result;
					}

					if(version < 0)
					{
						LOG.error(ESTR_6 + version);
					}
					else if(fileFields[nameField].length() <= 0)
					{
						LOG.error(ESTR_3);
					}
					else
					{
						result = new CellDataFile(fileFields[nameField], version, size, type, prefixed, file
								.getAbsolutePath(), true);
					}
				}
			}
		}

		return result;
	}

	/**
	 * Creates a CellDataFile
	 */
	public static CellDataFile create(String name, int version, long size, RadioType type, boolean prefixed, String path)
	{
		return new CellDataFile(name, version, size, type, prefixed, path, true);
	}

	/**
	 * Creates a CellDataFile
	 */
	public static CellDataFile createWithSuffix(String name, int version, long size, RadioType type, boolean prefixed,
			String path, String suffix)
	{
		return new CellDataFile(name, version, size, type, prefixed, path.trim() + " " + suffix, false);
	}

	/**
	 * Creates a CellDataFile whose path is not a file.
	 */
	public static CellDataFile createRaw(String name, int version, long size, RadioType type, boolean prefixed,
			String path)
	{
		return new CellDataFile(name, version, size, type, prefixed, path, false);
	}

	/**
	 * Converts a string to its characters; a single character is xored with 'G'
	 */
	private static char[] toXorChars(String s)
	{
		char[] chars = s.toCharArray();
		int length;

		do
		{
			length = chars.length;
			if(length >= 2)
			{
				return chars;
			}
		}
		while(length == 0);

		chars[0] ^= 'G';

		return chars;
	}

	/**
	 * Decodes a string that was encoded as an array of Xor characters
	 */
	private static String decodeChars(char[] chars)
	{
		for(int i = 0; i < chars.length; i++)
		{
			char key = ' ';

			switch(i % 5)
			{
				case 0:
				{
					key = '1';
					break;
				}

				case 1:
				{
					key = 'q';
					break;
				}

				case 2:
				{
					key = ' ';
					break;
				}

				case 3:
				{
					key = 'q';
					break;
				}

				default:
				{
					key = 'G';
					break;
				}
			}

			chars[i] ^= key;
		}

		return (new String(chars)).intern();
	}

	/**
	 * Returns the key for this file.
	 */
	public String getKey()
	{
		return (prefixed ? ESTR_4 : "") + (isCellType() ? type + "" : "") + name;
	}

	/**
	 * Returns true if either name is a prefix of, or identical to, the other
	 */
	public boolean isCompatibleWith(CellDataFile other)
	{
		if(other.name.length() >= name.length())
		{
			return other.name.startsWith(name);
		}
		else
		{
			return name.startsWith(other.name);
		}
	}

	/**
	 * Returns the version of the file
	 */
	public int getVersion()
	{
		return version;
	}

	/**
	 * Returns true if this object's name is a prefix of the other's name, but the other is longer
	 */
	public boolean isExtensionOf(CellDataFile other)
	{
		boolean result = (other.name.length() > name.length()) && other.name.startsWith(name);
		return result;
	}

	/**
	 * Returns the size of the file
	 */
	public long getSize()
	{
		return size;
	}

	/**
	 * Returns true if the other object starts with this one's name
	 */
	public boolean matchesNameOf(CellDataFile other)
	{
		if(other.name.length() >= name.length())
		{
			return (other.name.startsWith(name));
		}
		else
		{
			return false;
		}
	}

	/**
	 * Returns the type of this file
	 */
	public RadioType getType()
	{
		return type;
	}

	/**
	 * Returns true if the type of this file is one of the cell types.
	 */
	public boolean isCellType()
	{
		return RadioType.CELL_TYPES.contains(type);
	}

	/**
	 * Returns true if the name starts with the ESTR_4 prefix
	 */
	public boolean hasPrefix()
	{
		return prefixed;
	}

	/**
	 * Returns whether the resource has a separator, or only the first part of the resource
	 */
	public boolean hasSeparator()
	{
		if(fromFile)
		{
			throw new UnsupportedOperationException(ESTR_10);
		}
		return !path.startsWith("");
	}

	/**
	 * Returns the first part of the resource
	 */
	public String getFirstPart()
	{
		if(fromFile)
		{
			throw new UnsupportedOperationException(ESTR_10);
		}
		if(!hasSeparator())
		{
			throw new UnsupportedOperationException(ESTR_9);
		}
		return SPACE_PATTERN.split(path, -1)[0];
	}

	/**
	 * Returns the remainder of the path, or the whole path if it has no separator.
	 * <p>
	 * Not supported if this CellDataFile was created from a file.
	 */
	public String getRemainder()
	{
		if(fromFile)
		{
			throw new UnsupportedOperationException(ESTR_1);
		}
		return !hasSeparator() ? path : SPACE_PATTERN.split(path, -1)[1];
	}

	/**
	 * This routine works only if this CellDataFile was created from a file.
	 * <p>
	 * Returns the raw path that was passed in.
	 */
	public String getRawPath()
	{
		if(!fromFile)
		{
			throw new UnsupportedOperationException(ESTR_0);
		}
		return path;
	}

	/**
	 * 
	 * Returns true if this object is equal to the specified Object.
	 */
	@Override
	public boolean equals(Object other)
	{
		if(this == other)
		{
			return true;
		}
		else if(other == null)
		{
			return false;
		}
		else
		{
			try
			{
				CellDataFile that = (CellDataFile) other;

				return (this.prefixed == that.prefixed) && (this.fromFile == that.fromFile)
						&& (this.type == that.type) && (this.version == that.version)
						&& (this.name.equals(that.name))
						&& (this.path.equals(that.path));
			}
			catch(ClassCastException e)
			{
				return false;
			}
		}
	}

	@Override
	public int hashCode()
	{
		int result = 17;

		result = 37 * result + (prefixed ? 1231 : 1237);
		result = 37 * result + (fromFile ? 1231 : 1237);
		result = 37 * result + type.hashCode();
		result = 37 * result + version;
		result = 37 * result + name.hashCode();
		result = 37 * result + path.hashCode();

		return result;
	}

	/**
	 * Returns a string version of this file
	 */
	@Override
	public String toString()
	{
		return getKey() + "" + version;
	}
}
