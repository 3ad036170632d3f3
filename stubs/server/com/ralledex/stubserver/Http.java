/* Stand-in for the app's server (its real server can't be had): small HTTP helpers for the
 * in-process stub server: JSON, query strings, multipart/form-data bodies and generated PNGs. */
package com.ralledex.stubserver;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.ralledex.fansv5.message.response.BaseResponse;
import com.ralledex.fansv5.message.response.ErrorInfo;
import com.ralledex.fansv5.message.response.ResponseStatus;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.imageio.ImageIO;

final class Http {
	static final ObjectMapper JSON = new ObjectMapper()
			.setSerializationInclusion(JsonInclude.Include.NON_NULL)
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);

	/** A rule the request broke: sent as ResponseStatus {ErrorCode, Message, Errors} with status. */
	static final class ApiError extends RuntimeException {
		final int status;
		final String code;

		ApiError(int status, String code, String message) {
			super(message);
			this.status = status;
			this.code = code;
		}
	}

	static ApiError bad(String message) {
		return new ApiError(400, "InvalidArgument", message);
	}

	static ApiError forbidden(String message) {
		return new ApiError(403, "Forbidden", message);
	}

	static BaseResponse error(String code, String message) {
		BaseResponse r = new BaseResponse();
		r.ResponseStatus = new ResponseStatus();
		r.ResponseStatus.ErrorCode = code;
		r.ResponseStatus.Message = message;
		r.ResponseStatus.Errors = new ArrayList<ErrorInfo>();
		return r;
	}

	/** Percent-decoding as Spring's URI templates encode: '+' stays a plus sign. */
	static String decode(String s) {
		try {
			return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Query parameters by lower-cased name; the first value wins. */
	static Map<String, String> query(String raw) {
		Map<String, String> q = new TreeMap<String, String>();
		if (raw == null)
			return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String name = decode(eq < 0 ? pair : pair.substring(0, eq)).toLowerCase();
			if (!q.containsKey(name))
				q.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return q;
	}

	/** The first part of a multipart/form-data body that carries a file (or the first part). */
	static byte[] multipartFile(String contentType, byte[] body) {
		int b = contentType == null ? -1 : contentType.toLowerCase().indexOf("boundary=");
		if (b < 0)
			throw bad("需要 multipart/form-data 上传");
		String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
		byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] first = null;
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int headersStart = start + delimiter.length + 2;
			int next = indexOf(body, delimiter, headersStart);
			if (next < 0 || headersStart > body.length)
				break;
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
			if (headersEnd < 0 || headersEnd > next)
				break;
			String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.ISO_8859_1);
			byte[] content = new byte[Math.max(0, next - 2 - (headersEnd + 4))];
			System.arraycopy(body, headersEnd + 4, content, 0, content.length);
			if (headers.toLowerCase().contains("filename="))
				return content;
			if (first == null)
				first = content;
			start = next;
		}
		if (first == null)
			throw bad("没有上传文件");
		return first;
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer:
		for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j])
					continue outer;
			}
			return i;
		}
		return -1;
	}

	/** A solid-colour PNG, the colour taken from the key. */
	static byte[] png(String key, int width, int height) {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setColor(new Color(Color.HSBtoRGB((key.hashCode() & 0xffff) / 65535f, 0.45f, 0.85f)));
		g.fillRect(0, 0, width, height);
		g.dispose();
		return write(img);
	}

	/** width x height of an image, or null when the bytes are no image ImageIO reads. */
	static int[] size(byte[] data) {
		BufferedImage img = read(data);
		return img == null ? null : new int[] { img.getWidth(), img.getHeight() };
	}

	/** The image scaled to width x height (one of them <= 0 keeps the aspect ratio). */
	static byte[] scale(byte[] data, int width, int height) {
		BufferedImage src = read(data);
		if (src == null || (width <= 0 && height <= 0))
			return data;
		if (width <= 0)
			width = Math.max(1, src.getWidth() * height / src.getHeight());
		if (height <= 0)
			height = Math.max(1, src.getHeight() * width / src.getWidth());
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(src, 0, 0, width, height, null);
		g.dispose();
		return write(img);
	}

	private static BufferedImage read(byte[] data) {
		try {
			return ImageIO.read(new ByteArrayInputStream(data));
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] write(BufferedImage img) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}

	private Http() {
	}
}
