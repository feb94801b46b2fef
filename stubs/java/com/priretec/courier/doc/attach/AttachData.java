// Stand-in for the host platform's attachment data: its parameters and its bytes (from a file, or stored in the database).
package com.priretec.courier.doc.attach;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.nio.file.Files;
import java.sql.SQLException;
import java.util.LinkedHashMap;
import java.util.Map;

import com.priretec.util.CFile;

/**
 * Данные вложения. Все данные хранятся в самом вложении (в базе данных после сохранения),
 * внешних данных у заглушки нет.
 */
public class AttachData {

	private final AttachType type;
	private final Map<AttachParam, Object> params = new LinkedHashMap<AttachParam, Object>();
	private byte[] data;
	private File source;

	public AttachData(AttachType type) {
		this.type = type;
	}

	public AttachType getType() {
		return type;
	}

	public Map<AttachParam, Object> getParams() {
		return params;
	}

	public Object getParam(AttachParam param) {
		return params.get(param);
	}

	public Object getParam(String name) {
		return getParam(AttachParam.getParam(name));
	}

	public String getTextParam(AttachParam param) {
		Object value = params.get(param);
		return value == null ? null : value.toString();
	}

	public String getTextParam(String name) {
		return getTextParam(AttachParam.getParam(name));
	}

	public void setTextParam(AttachParam param, String value) {
		params.put(param, value);
	}

	public void setTextParam(String name, String value) {
		setTextParam(AttachParam.getParam(name), value);
	}

	/**
	 * Данные берутся из файла source в момент чтения или сохранения.
	 */
	public void setSource(File source) {
		this.source = source;
		this.data = null;
	}

	public File getSource() {
		return source;
	}

	public void setBytes(byte[] data) {
		this.data = data;
		this.source = null;
	}

	public byte[] getBytes() throws IOException {
		if (data == null && source != null)
			data = Files.readAllBytes(source.toPath());
		return data;
	}

	public boolean haveData() {
		return data != null || source != null;
	}

	public long getDataLength() throws IOException, SQLException {
		byte[] bytes = getBytes();
		return bytes == null ? 0 : bytes.length;
	}

	public void readData(OutputStream out) throws IOException {
		byte[] bytes = getBytes();
		if (bytes == null)
			throw new IOException(getAnchor() + ": у вложения нет данных");
		out.write(bytes);
	}

	public void writeData(InputStream in, long length) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		in.close();
		setBytes(out.toByteArray());
	}

	/**
	 * Выгружает данные во временный файл с именем вложения.
	 */
	public File exportToFile() throws IOException, SQLException {
		String name = getTextParam(AttachParams.FileName);
		File dir = Files.createTempDirectory(CFile.getTmpDirectory().toPath(), "att").toFile();
		File file = new File(dir, name == null || name.isEmpty() ? "attach.bin" : new File(name).getName());
		exportToFile(file);
		file.deleteOnExit();
		dir.deleteOnExit();
		return file;
	}

	public void exportToFile(File file) throws IOException, SQLException {
		try (OutputStream out = new FileOutputStream(file)) {
			readData(out);
		}
	}

	/**
	 * Внешних данных заглушка не держит: все данные хранятся во вложении.
	 */
	public URI getUriExternalData() {
		return null;
	}

	/**
	 * Название вложения для сообщений: имя файла или тип.
	 */
	public String getAnchor() {
		String name = getTextParam(AttachParams.FileName);
		return name != null ? name : String.valueOf(type);
	}
}
