/*
 * Builds an InstancedMesh from either a JSON model or a Wavefront OBJ text stream. loadJsonModel
 * reads the version, vertex attribute names, interleaved float vertices and per-part index lists
 * of a single mesh, and copies them straight into the mesh's vertex and index buffers. loadObj
 * reads the whole stream and collects positions, normals, texture coordinates and face corners. It
 * can also derive per-normal tangents and binormals, then expands every face corner into its own
 * interleaved vertex with no index buffer. resolveIndex turns OBJ face references into zero-based
 * array positions for loadObj.
 */
package com.vellelia.game10;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.VertexAttribute;
import com.badlogic.gdx.graphics.VertexAttributes;
import com.badlogic.gdx.graphics.VertexAttributes.Usage;
import com.badlogic.gdx.graphics.g3d.model.MeshPart;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMesh;
import com.badlogic.gdx.graphics.g3d.model.data.ModelMeshPart;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.BaseJsonReader;
import com.badlogic.gdx.utils.BufferUtils;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.JsonValue;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public final class ModelLoader {

	// OBJ indices are 1-based; negative values count back from the current element count
	private static int resolveIndex(String str, int offset) {
		// An empty or missing reference, such as the texture part of "3//1", yields 0. Example:
		// with offset 5, "-1" gives 4, the most recent element, and "2" gives 1.
		if (str == null || str.length() == 0)
			return 0;
		final int i = Integer.parseInt(str);
		if (i < 0)
			return offset + i;
		return i - 1;
	}

	/**
	 * Returns null when the document has no meshes key, and otherwise the mesh built from its
	 * single entry. It throws GdxRuntimeException on an unsupported version, more than one mesh,
	 * an unknown attribute or primitive name, a part lacking an id, type or indices, or a
	 * duplicate part id.
	 */
	public static InstancedMesh loadJsonModel(BaseJsonReader jsonReader, FileHandle fileHandle) {
		final JsonValue json = jsonReader.parse(fileHandle);
		final JsonValue version = json.require("version");
		// Only version [0, 1] is accepted; any other first or second element is rejected.
		if (version.getShort(0) != 0 || version.getShort(1) != 1)
			throw new GdxRuntimeException("Model version not supported");

		InstancedMesh instancedMesh = null;

		JsonValue meshes = json.get("meshes");
		if (meshes != null) {
			if (meshes.size > 1)
				throw new GdxRuntimeException("Model contain more than 1 mesh per file");

			JsonValue object = meshes.child;
			while (object != null) {
				final ModelMesh modelMesh = new ModelMesh();
				modelMesh.id = object.getString("id", "");

				final JsonValue attributes = object.require("attributes");
				{
					Array<VertexAttribute> vertexAttributes = new Array<VertexAttribute>();
					// i numbers texture-coordinate units and blendWeightCount bone-weight units in
					// order of appearance. Only the name prefix is matched, so TEXCOORD0 and
					// TEXCOORD1 become units 0 and 1 whatever digits follow.
					int i = 0, blendWeightCount = 0;
					JsonValue itemAttribute = attributes.child;
					while (itemAttribute != null) {
						final String s = itemAttribute.asString();
						if (s.equals("POSITION"))
							vertexAttributes.add(VertexAttribute.Position());
						else if (s.equals("NORMAL"))
							vertexAttributes.add(VertexAttribute.Normal());
						else if (s.equals("COLOR"))
							vertexAttributes.add(VertexAttribute.ColorUnpacked());
						else if (s.equals("COLORPACKED"))
							vertexAttributes.add(VertexAttribute.ColorPacked());
						else if (s.equals("TANGENT"))
							vertexAttributes.add(VertexAttribute.Tangent());
						else if (s.equals("BINORMAL"))
							vertexAttributes.add(VertexAttribute.Binormal());
						else if (s.startsWith("TEXCOORD"))
							vertexAttributes.add(VertexAttribute.TexCoords(i++));
						else if (s.startsWith("BLENDWEIGHT"))
							vertexAttributes.add(VertexAttribute.BoneWeight(blendWeightCount++));
						else
							throw new GdxRuntimeException("Unknown vertex attribute '" + s
									+ "', should be one of position, normal, uv, tangent or binormal");
						itemAttribute = itemAttribute.next;
					}
					// The order of names in the JSON fixes the layout of each interleaved vertex
					// in the vertices array read next.
					modelMesh.attributes = vertexAttributes.toArray(VertexAttribute.class);
				}

				modelMesh.vertices = object.require("vertices").asFloatArray();

				final JsonValue parts = object.require("parts");
				{
					Array<ModelMeshPart> modelMeshParts = new Array<ModelMeshPart>();
					JsonValue itemPart = parts.child;
					while (itemPart != null) {
						ModelMeshPart part = new ModelMeshPart();
						String id = itemPart.getString("id", null);
						if (id == null)
							throw new GdxRuntimeException("Not id given for mesh part");
						// A linear scan over the parts already read keeps ids unique within the
						// mesh.
						for (ModelMeshPart other : modelMeshParts) {
							if (other.id.equals(id))
								throw new GdxRuntimeException("Mesh part with id '" + id + "' already in defined");
						}
						part.id = id;

						String type = itemPart.getString("type", null);
						if (type == null)
							throw new GdxRuntimeException("No primitive type given for mesh part '" + id + "'");
						if (type.equals("TRIANGLES"))
							part.primitiveType = GL20.GL_TRIANGLES;
						else if (type.equals("LINES"))
							part.primitiveType = GL20.GL_LINES;
						else if (type.equals("POINTS"))
							part.primitiveType = GL20.GL_POINTS;
						else if (type.equals("TRIANGLE_STRIP"))
							part.primitiveType = GL20.GL_TRIANGLE_STRIP;
						else if (type.equals("LINE_STRIP"))
							part.primitiveType = GL20.GL_LINE_STRIP;
						else
							throw new GdxRuntimeException("Unknown primitive type '" + type
									+ "', should be one of triangle, trianglestrip, line, linestrip, lineloop or point");
						part.indices = itemPart.require("indices").asShortArray();

						modelMeshParts.add(part);
						itemPart = itemPart.next;
					}
					modelMesh.parts = modelMeshParts.toArray(ModelMeshPart.class);
				}

				// The total index count over all parts sizes the single index buffer that every
				// part shares.
				int indexCount = 0;
				for (ModelMeshPart part : modelMesh.parts)
					indexCount += part.indices.length;

				VertexAttributes vertexAttrs = new VertexAttributes(modelMesh.attributes);
				// vertexSize is in bytes, so dividing by 4 gives floats per vertex. Example:
				// POSITION and NORMAL give 24 bytes, or 6 floats, so a 60-float array makes 10
				// vertices.
				int vertexCount = modelMesh.vertices.length / (vertexAttrs.vertexSize / 4);
				instancedMesh = new InstancedMesh(vertexCount, indexCount, vertexAttrs);

				BufferUtils.copy(modelMesh.vertices, instancedMesh.getVerticesBuffer(), modelMesh.vertices.length, 0);
				// Clearing resets the position, so the parts are written back to back in
				// declaration order and meshPart.offset records where each one begins. Example:
				// parts of 6 and 3 indices get offsets 0 and 6.
				instancedMesh.getIndicesBuffer().clear();
				int indOffset = 0;
				for (ModelMeshPart part : modelMesh.parts) {
					MeshPart meshPart = new MeshPart();
					meshPart.id = part.id;
					meshPart.primitiveType = part.primitiveType;
					meshPart.offset = indOffset;
					meshPart.size = part.indices.length;
					meshPart.mesh = instancedMesh;
					instancedMesh.getIndicesBuffer().put(part.indices);
					indOffset += meshPart.size;
				}
				// Rewinds after the puts so the filled index data starts at position 0.
				instancedMesh.getIndicesBuffer().position(0);

				object = object.next;
			}
		}
		return instancedMesh;
	}

	/**
	 * Only lines starting with "v ", "vn ", "vt" or "f " are used, and each f line contributes
	 * exactly three corners, the first three listed. params may be null. A failing read throws
	 * GdxRuntimeException, and a malformed number throws NumberFormatException from the parse.
	 */
	public static InstancedMesh loadObj(InputStream in, MeshLoader.LoadParams params) {
		BufferedReader reader = null;
		String objFile = null;
		boolean hasNormals = false;
		boolean hasTexcoords = false;
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			// The whole stream is buffered as text first, so the parsing below works on a complete
			// line array.
			StringBuffer text = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				text.append(line);
				text.append("\n");
			}
			objFile = text.toString();
			reader.close();
		} catch (Exception e) {
			// A failure while reading the stream is thrown with its cause.
			throw new GdxRuntimeException("Couldn't read OBJ stream", e);
		}

		String[] lines = objFile.split("\n");

		// Each line adds at most three floats or three corners, so lines.length * 3 bounds every
		// array.
		float[] verts = new float[lines.length * 3];
		float[] normals = new float[lines.length * 3];
		float[] uvs = new float[lines.length * 3];
		float[] tangents = new float[lines.length * 3];
		float[] binormals = new float[lines.length * 3];

		int[] index_verts = new int[lines.length * 3];
		int[] index_normals = new int[lines.length * 3];
		int[] index_uvs = new int[lines.length * 3];
		int[] index_tangents = new int[lines.length * 3];
		int[] index_binormals = new int[lines.length * 3];
		int vertPos = 0, normalPos = 0, uvPos = 0;
		int vertexCount = 0, normalCount = 0, uvCount = 0;
		int cornerCount = 0;

		for (int i = 0; i < lines.length; i++) {
			final String line = lines[i];
			if (line.startsWith("v ")) {
				String[] result = line.split("[ ]+");
				verts[vertPos++] = Float.parseFloat(result[1]);
				verts[vertPos++] = Float.parseFloat(result[2]);
				verts[vertPos++] = Float.parseFloat(result[3]);
				vertexCount++;
			} else if (line.startsWith("vn ")) {
				String[] result = line.split("[ ]+");
				normals[normalPos++] = Float.parseFloat(result[1]);
				normals[normalPos++] = Float.parseFloat(result[2]);
				normals[normalPos++] = Float.parseFloat(result[3]);
				hasNormals = true;
				normalCount++;
			} else if (line.startsWith("vt")) {
				String[] result = line.split("[ ]+");
				uvs[uvPos++] = Float.parseFloat(result[1]);
				// The second texture coordinate is flipped vertically, so a file value of 0.25 is
				// stored as 0.75.
				uvs[uvPos++] = 1.0f - Float.parseFloat(result[2]);
				hasTexcoords = true;
				uvCount++;
			} else if (line.startsWith("f ")) {
				String[] result = line.split("[ ]+");
				// A corner takes the form v, v/vt, v//vn or v/vt/vn. A missing or empty uv or
				// normal part leaves that index at 0.
				String[] parts = result[1].split("/");
				// Resolving against the counts read so far makes a negative reference relative to
				// the elements that came before this face line.
				index_verts[cornerCount] = resolveIndex(parts[0], vertexCount);
				if (parts.length > 2)
					index_normals[cornerCount] = resolveIndex(parts[2], normalCount);
				if (parts.length > 1)
					index_uvs[cornerCount] = resolveIndex(parts[1], uvCount);
				cornerCount++;

				parts = result[2].split("/");
				index_verts[cornerCount] = resolveIndex(parts[0], vertexCount);
				if (parts.length > 2)
					index_normals[cornerCount] = resolveIndex(parts[2], normalCount);
				if (parts.length > 1)
					index_uvs[cornerCount] = resolveIndex(parts[1], uvCount);
				cornerCount++;

				parts = result[3].split("/");
				index_verts[cornerCount] = resolveIndex(parts[0], vertexCount);
				if (parts.length > 2)
					index_normals[cornerCount] = resolveIndex(parts[2], normalCount);
				if (parts.length > 1)
					index_uvs[cornerCount] = resolveIndex(parts[1], uvCount);
				cornerCount++;
			}
		}
		if (params != null && params.useTangent) {
			Vector3 v1 = new Vector3();
			Vector3 v2 = new Vector3();
			Vector3 v3 = new Vector3();
			Vector3 vn1 = new Vector3();
			Vector3 vn2 = new Vector3();
			Vector3 vn3 = new Vector3();
			Vector2 uv1 = new Vector2();
			Vector2 uv2 = new Vector2();
			Vector2 uv3 = new Vector2();

			Vector3 v1v2 = new Vector3();
			Vector3 v1v3 = new Vector3();
			Vector2 uv1uv2 = new Vector2();
			Vector2 uv1uv3 = new Vector2();
			Vector3 t = new Vector3();
			Vector3 b = new Vector3();

			// On calcul les coordonnées de la tangente et du bi-normal pour tous
			// les vertex d'une mesh et on normalise le résultat

			if (normalCount <= 0)
				throw new IllegalStateException("try to load mesh with Tangent and Binormal but object file have NO Normals");

			// For each triangle, the edge vectors and UV deltas are solved for a tangent and a
			// binormal. The results are summed into slots keyed by each corner's normal index, so
			// corners that share a normal also share an accumulated tangent. Faces without uv
			// references read uv slot 0.
			for (int i = 0; i < cornerCount; i += 3) {
				int index1 = index_normals[i];
				int index2 = index_normals[i + 1];
				int index3 = index_normals[i + 2];
				vn1.set(normals[index1 * 3], normals[index1 * 3 + 1], normals[index1 * 3 + 2]);
				vn2.set(normals[index2 * 3], normals[index2 * 3 + 1], normals[index2 * 3 + 2]);
				vn3.set(normals[index3 * 3], normals[index3 * 3 + 1], normals[index3 * 3 + 2]);
				index1 = index_verts[i];
				index2 = index_verts[i + 1];
				index3 = index_verts[i + 2];
				v1.set(verts[index1 * 3], verts[index1 * 3 + 1], verts[index1 * 3 + 2]);
				v2.set(verts[index2 * 3], verts[index2 * 3 + 1], verts[index2 * 3 + 2]);
				v3.set(verts[index3 * 3], verts[index3 * 3 + 1], verts[index3 * 3 + 2]);
				index1 = index_uvs[i];
				index2 = index_uvs[i + 1];
				index3 = index_uvs[i + 2];
				uv1.set(uvs[index1 * 2], uvs[index1 * 2 + 1]);
				uv2.set(uvs[index2 * 2], uvs[index2 * 2 + 1]);
				uv3.set(uvs[index3 * 2], uvs[index3 * 2 + 1]);

				v1v2.x = v2.x - v1.x;
				v1v2.y = v2.y - v1.y;
				v1v2.z = v2.z - v1.z;
				v1v3.x = v3.x - v1.x;
				v1v3.y = v3.y - v1.y;
				v1v3.z = v3.z - v1.z;
				uv1uv2.x = uv2.x - uv1.x;
				uv1uv2.y = uv2.y - uv1.y;
				uv1uv3.x = uv3.x - uv1.x;
				uv1uv3.y = uv3.y - uv1.y;

				// im is the determinant of the UV delta matrix. When it is near zero, because the
				// UVs are degenerate or missing, the fixed X and Y axes are used instead. Example:
				// deltas (1,0) and (0,1) give im = 1, so t = v1v2 and b = v1v3.
				float im = uv1uv2.x * uv1uv3.y - uv1uv3.x * uv1uv2.y;
				if (Math.abs(im) < 0.000001f) {
					t.x = 1.0f;
					t.y = 0.0f;
					t.z = 0.0f;
					b.x = 0.0f;
					b.y = 1.0f;
					b.z = 0.0f;
				} else {
					im = 1.0f / im;
					// calculate the tangent
					t.x = (uv1uv3.y * v1v2.x - uv1uv2.y * v1v3.x) * im;
					t.y = (uv1uv3.y * v1v2.y - uv1uv2.y * v1v3.y) * im;
					t.z = (uv1uv3.y * v1v2.z - uv1uv2.y * v1v3.z) * im;
					// calculate the binormal
					b.x = (-uv1uv3.x * v1v2.x + uv1uv2.x * v1v3.x) * im;
					b.y = (-uv1uv3.x * v1v2.y + uv1uv2.x * v1v3.y) * im;
					b.z = (-uv1uv3.x * v1v2.z + uv1uv2.x * v1v3.z) * im;
				}

				tangents[index_normals[i] * 3] += t.x;
				tangents[index_normals[i] * 3 + 1] += t.y;
				tangents[index_normals[i] * 3 + 2] += t.z;
				binormals[index_normals[i] * 3] += b.x;
				binormals[index_normals[i] * 3 + 1] += b.y;
				binormals[index_normals[i] * 3 + 2] += b.z;
				tangents[index_normals[i + 1] * 3] += t.x;
				tangents[index_normals[i + 1] * 3 + 1] += t.y;
				tangents[index_normals[i + 1] * 3 + 2] += t.z;
				binormals[index_normals[i + 1] * 3] += b.x;
				binormals[index_normals[i + 1] * 3 + 1] += b.y;
				binormals[index_normals[i + 1] * 3 + 2] += b.z;
				tangents[index_normals[i + 2] * 3] += t.x;
				tangents[index_normals[i + 2] * 3 + 1] += t.y;
				tangents[index_normals[i + 2] * 3 + 2] += t.z;
				binormals[index_normals[i + 2] * 3] += b.x;
				binormals[index_normals[i + 2] * 3 + 1] += b.y;
				binormals[index_normals[i + 2] * 3 + 2] += b.z;
			}
			// Normalizes each normal, then subtracts the normal component from the accumulated
			// tangent and from the binormal and renormalizes both, so each ends perpendicular to
			// its normal. Normals are only rescaled on this tangent path.
			for (int i = 0; i < normalCount; i++) {
				int base = i * 3;

				// This holds the squared length; its square root is taken only when rescaling is
				// needed.
				float len = (normals[base] * normals[base] + normals[base + 1] * normals[base + 1] + normals[base + 2] * normals[base + 2]);
				// Skips zero vectors and vectors whose squared length is exactly 1.
				if (len != 0 && len != 1) {
					len = (float) (1 / Math.sqrt(len));
					normals[base] *= len;
					normals[base + 1] *= len;
					normals[base + 2] *= len;
				}

				// Normalisation
				len = (tangents[base] * tangents[base] + tangents[base + 1] * tangents[base + 1] + tangents[base + 2]
						* tangents[base + 2]);
				if (len != 0 && len != 1) {
					len = (float) (1 / Math.sqrt(len));
					tangents[base] *= len;
					tangents[base + 1] *= len;
					tangents[base + 2] *= len;
				}

				// Because the normal was just made unit length, dot is the tangent's length along
				// it. Removing normal * dot leaves only the perpendicular part.
				float dot = normals[base] * tangents[base] + normals[base + 1] * tangents[base + 1] + normals[base + 2] * tangents[base + 2];

				tangents[base] -= normals[base] * dot;
				tangents[base + 1] -= normals[base + 1] * dot;
				tangents[base + 2] -= normals[base + 2] * dot;

				// Normalisation
				len = (tangents[base] * tangents[base] + tangents[base + 1] * tangents[base + 1] + tangents[base + 2]
						* tangents[base + 2]);
				if (len != 0 && len != 1) {
					len = (float) (1 / Math.sqrt(len));
					tangents[base] *= len;
					tangents[base + 1] *= len;
					tangents[base + 2] *= len;
				}

				dot = normals[base] * binormals[base] + normals[base + 1] * binormals[base + 1] + normals[base + 2] * binormals[base + 2];

				binormals[base] -= normals[base] * dot;
				binormals[base + 1] -= normals[base + 1] * dot;
				binormals[base + 2] -= normals[base + 2] * dot;

				// Normalisation
				len = (binormals[base] * binormals[base] + binormals[base + 1] * binormals[base + 1] + binormals[base + 2]
						* binormals[base + 2]);
				if (len != 0 && len != 1) {
					len = (float) (1 / Math.sqrt(len));
					binormals[base] *= len;
					binormals[base + 1] *= len;
					binormals[base + 2] *= len;
				}
			}

		}

		boolean hasTangents = false;
		boolean hasBiNormal = false;
		int colorSize = 0;

		// Each attribute needs both its data in the file and its parameter flag. Normals follow
		// useNormals, texcoords follow useUv, and tangents with binormals follow
		// useTangent plus kept normals. Without parameters only positions are emitted.
		if (params != null) {
			hasNormals = params.useNormals && hasNormals;
			hasTexcoords = params.useUv && hasTexcoords;
			hasTangents = params.useTangent && hasNormals;

			hasBiNormal = hasTangents;

			// Any useColor above zero adds one packed color attribute: one float per vertex, written
			// as zero.
			colorSize = params.useColor > 0 ? 1 : 0;
		}
		boolean hasColor = colorSize > 0;

		float[] vertexData;

		// Floats per emitted vertex are 3 for position, plus 3 for a normal, 2 for uv, 6 for
		// tangent and binormal, and 1 for color. Normals and uvs alone give 8. With null params
		// the normal and texcoord flags keep the values found in the file.
		int vertexSize = 3;
		if (hasNormals)
			vertexSize += 3;
		if (hasTexcoords)
			vertexSize += 2;
		if (hasTangents)
			vertexSize += 3;
		if (hasBiNormal)
			vertexSize += 3;
		vertexSize += colorSize;

		// There is one vertex per face corner and no index sharing, so two triangles give 6
		// vertices even when they share positions.
		vertexData = new float[cornerCount * vertexSize];
		int idx = 0;
		for (int i = 0; i < cornerCount; i++) {
			int base = index_verts[i] * 3;
			vertexData[idx++] = verts[base];
			vertexData[idx++] = verts[base + 1];
			vertexData[idx++] = verts[base + 2];
			if (hasNormals) {
				base = index_normals[i] * 3;
				vertexData[idx++] = normals[base];
				vertexData[idx++] = normals[base + 1];
				vertexData[idx++] = normals[base + 2];
			}
			if (hasTexcoords) {
				base = index_uvs[i] * 2;
				vertexData[idx++] = uvs[base];
				vertexData[idx++] = uvs[base + 1];
			}
			if (hasTangents) {
				// Tangent and binormal are looked up by the normal index, matching how they were
				// accumulated. Both are written under hasTangents, which equals hasBiNormal, so
				// the six floats match the size counted above.
				base = index_normals[i] * 3;
				vertexData[idx++] = tangents[base];
				vertexData[idx++] = tangents[base + 1];
				vertexData[idx++] = tangents[base + 2];
				vertexData[idx++] = binormals[base];
				vertexData[idx++] = binormals[base + 1];
				vertexData[idx++] = binormals[base + 2];

			}
			if (hasColor) {
				vertexData[idx++] = 0.0f;
			}
		}

		// Attribute order must match the order in which values are interleaved into vertexData
		// above.
		ArrayList<VertexAttribute> attributes = new ArrayList<VertexAttribute>();
		attributes.add(new VertexAttribute(Usage.Position, 3, "a_position"));
		if (hasNormals)
			attributes.add(new VertexAttribute(Usage.Normal, 3, "a_normal"));
		if (hasTexcoords)
			attributes.add(new VertexAttribute(Usage.TextureCoordinates, 2, "a_texCoord0"));
		if (hasTangents) {
			attributes.add(new VertexAttribute(Usage.Tangent, 3, "a_tangent"));
			attributes.add(new VertexAttribute(Usage.BiNormal, 3, "a_binormal"));
		}
		if (hasColor)
			attributes.add(VertexAttribute.ColorPacked());

		// The vertex count passed is the corner count, matching the length of vertexData divided
		// by vertexSize.
		InstancedMesh mesh = new InstancedMesh(cornerCount, attributes.toArray(new VertexAttribute[attributes.size()]));
		mesh.setVertices(vertexData);
		mesh.setAutoBind(false);

		return mesh;
	}

}
