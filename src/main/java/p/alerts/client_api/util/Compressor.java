package p.alerts.client_api.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Compressor {

	/**
	 * @return every entry of the zip archive, by entry name, in the archive's order.
	 */
	public static Map<String, byte[]> DecompressZipObjectsToMap(byte[] zip) throws IOException {
		Map<String, byte[]> map = new LinkedHashMap<String, byte[]>();
		try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(zip))) {
			ZipEntry entry;
			while ((entry = zis.getNextEntry()) != null) {
				map.put(entry.getName(), zis.readAllBytes());
			}
		}
		return map;
	}
}
