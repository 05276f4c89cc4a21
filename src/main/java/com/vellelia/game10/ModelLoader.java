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

import com.badlogic.gdx.math.Vector3;

public final class ModelLoader {

	// OBJ indices are 1-based; negative values count back from the current element count
	private static int resolveIndex(String str, int offset) {
		if (str == null || str.length() == 0)
			return 0;
		final int i = Integer.parseInt(str);
		if (i < 0)
			return offset + i;
		return i - 1;
	}

	/**
	 * Reads a JSON model holding at most one mesh into a single InstancedMesh. Returns null when
	 * there is no "meshes" entry.
	 */
	public static InstancedMesh loadJsonModel(BaseJsonReader jsonReader, FileHandle fileHandle) {
		final JsonValue json = jsonReader.parse(fileHandle);
		final JsonValue version = json.require("version");
		// Only version [0, 1] is accepted.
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
					int i = 0, blendWeightCount = 0;
					JsonValue itemAttribute = attributes.child;
					while (itemAttribute != null) {
						final String s = itemAttribute.asString();
						// TEXCOORD and BLENDWEIGHT units are numbered by order of appearance, and
						// any suffix on the name is ignored.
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
						// Part ids must be present and unique within the mesh. A duplicate throws.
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

				int indlen = 0;
				for (ModelMeshPart part : modelMesh.parts)
					indlen += part.indices.length;

				VertexAttributes vertexAttrs = new VertexAttributes(modelMesh.attributes);
				// vertexSize is in bytes, so dividing by 4 gives floats per vertex. Example:
				// position, normal and one texcoord make 8 floats, so 80 floats make 10 vertices.
				int size = modelMesh.vertices.length / (vertexAttrs.vertexSize / 4);
				instancedMesh = new InstancedMesh(size, indlen, vertexAttrs);

				BufferUtils.copy(modelMesh.vertices, instancedMesh.getVerticesBuffer(), modelMesh.vertices.length, 0);
				// clear resets position and limit so the puts start at the front.
				instancedMesh.getIndicesBuffer().clear();
				// All parts share one index buffer, laid end to end. Parts of 6 and 3 indices
				// start at 0 and 6.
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
				// Rewinds so the buffer is read from the first index.
				instancedMesh.getIndicesBuffer().position(0);

				object = object.next;
			}
		}
		return instancedMesh;
	}

	/**
	 * Parses triangle data from an OBJ stream into an unindexed InstancedMesh. It can also compute
	 * per-normal tangents and binormals.
	 */
	public static InstancedMesh loadObj(InputStream in, MeshLoader.LoadParams preParameters) {
		BufferedReader reader = null;
		String objFile = null;
		boolean hasNormals = false;
		boolean hasTexcoords = false;
		try {
			reader = new BufferedReader(new InputStreamReader(in));
			StringBuffer line = new StringBuffer();
			String newLine;
			while ((newLine = reader.readLine()) != null) {
				line.append(newLine);
				line.append("\n");
			}
			objFile = line.toString();
			reader.close();
		} catch (Exception e) {
			// A failure while reading the stream is thrown with its cause.
			throw new GdxRuntimeException("Couldn't read OBJ stream", e);
		}

		String[] strPos = objFile.split("\n");

		// A line adds at most three floats or three face corners, so three slots per line bound
		// every array.
		float[] verts = new float[strPos.length * 3];
		float[] normals = new float[strPos.length * 3];
		float[] uvs = new float[strPos.length * 3];
		float[] tangents = new float[strPos.length * 3];
		float[] binormals = new float[strPos.length * 3];

		int[] index_verts = new int[strPos.length * 3];
		int[] index_normals = new int[strPos.length * 3];
		int[] index_uvs = new int[strPos.length * 3];
		int[] index_tangents = new int[strPos.length * 3];
		int[] index_binormals = new int[strPos.length * 3];
		int f = 0, n = 0, v = 0;
		int vertexCount = 0, normalCount = 0, uvCount = 0;
		int nbfaces = 0;

		for (int i = 0; i < strPos.length; i++) {
			final String str = strPos[i];
			if (str.startsWith("v ")) {
				String[] result = str.split("[ ]+");
				verts[v++] = Float.parseFloat(result[1]);
				verts[v++] = Float.parseFloat(result[2]);
				verts[v++] = Float.parseFloat(result[3]);
				vertexCount++;
			} else if (str.startsWith("vn ")) {
				String[] result = str.split("[ ]+");
				normals[f++] = Float.parseFloat(result[1]);
				normals[f++] = Float.parseFloat(result[2]);
				normals[f++] = Float.parseFloat(result[3]);
				hasNormals = true;
				normalCount++;
			} else if (str.startsWith("vt")) {
				String[] result = str.split("[ ]+");
				uvs[n++] = Float.parseFloat(result[1]);
				// V is flipped, so OBJ's bottom-left texture origin maps to a top-left one.
				uvs[n++] = 1.0f - Float.parseFloat(result[2]);
				hasTexcoords = true;
				uvCount++;
			} else if (str.startsWith("f ")) {
				String[] result = str.split("[ ]+");
				String[] parts = result[1].split("/");
				// Negative indices resolve against the count read so far, so they refer to
				// elements defined above this face line.
				index_verts[nbfaces] = resolveIndex(parts[0], vertexCount);
				if (parts.length > 2)
					index_normals[nbfaces] = resolveIndex(parts[2], normalCount);
				if (parts.length > 1)
					index_uvs[nbfaces] = resolveIndex(parts[1], uvCount);
				nbfaces++;

				parts = result[2].split("/");
				index_verts[nbfaces] = resolveIndex(parts[0], vertexCount);
				if (parts.length > 2)
					index_normals[nbfaces] = resolveIndex(parts[2], normalCount);
				if (parts.length > 1)
					index_uvs[nbfaces] = resolveIndex(parts[1], uvCount);
				nbfaces++;

				parts = result[3].split("/");
				index_verts[nbfaces] = resolveIndex(parts[0], vertexCount);
				if (parts.length > 2)
					index_normals[nbfaces] = resolveIndex(parts[2], normalCount);
				if (parts.length > 1)
					index_uvs[nbfaces] = resolveIndex(parts[1], uvCount);
				nbfaces++;
			}
		}
		if (preParameters != null && preParameters.useTangent) {
			Vector3 v1 = new Vector3();
			Vector3 v2 = new Vector3();
			Vector3 v3 = new Vector3();
			Vector3 vn1 = new Vector3();
			Vector3 vn2 = new Vector3();
			Vector3 vn3 = new Vector3();
			Vector2 vuv1 = new Vector2();
			Vector2 vuv2 = new Vector2();
			Vector2 vuv3 = new Vector2();

			Vector3 v1v2 = new Vector3();
			Vector3 v1v3 = new Vector3();
			Vector2 vuv1vuv2 = new Vector2();
			Vector2 vuv1vuv3 = new Vector2();
			Vector3 t = new Vector3();
			Vector3 b = new Vector3();

			// On calcul les coordonnées de la tangente et du bi-normal pour tous
			// les vertex d'une mesh et on normalise le résultat

			if (normalCount <= 0)
				throw new IllegalStateException("try to load mesh with Tangent and Binormal but object file have NO Normals");

			// Each pass handles one triangle's three corners. If the file has no vn lines, this
			// throws before the loop starts.
			for (int i = 0; i < nbfaces; i += 3) {
				int indice1 = index_normals[i];
				int indice2 = index_normals[i + 1];
				int indice3 = index_normals[i + 2];
				vn1.set(normals[indice1 * 3], normals[indice1 * 3 + 1], normals[indice1 * 3 + 2]);
				vn2.set(normals[indice2 * 3], normals[indice2 * 3 + 1], normals[indice2 * 3 + 2]);
				vn3.set(normals[indice3 * 3], normals[indice3 * 3 + 1], normals[indice3 * 3 + 2]);
				indice1 = index_verts[i];
				indice2 = index_verts[i + 1];
				indice3 = index_verts[i + 2];
				v1.set(verts[indice1 * 3], verts[indice1 * 3 + 1], verts[indice1 * 3 + 2]);
				v2.set(verts[indice2 * 3], verts[indice2 * 3 + 1], verts[indice2 * 3 + 2]);
				v3.set(verts[indice3 * 3], verts[indice3 * 3 + 1], verts[indice3 * 3 + 2]);
				indice1 = index_uvs[i];
				indice2 = index_uvs[i + 1];
				indice3 = index_uvs[i + 2];
				vuv1.set(uvs[indice1 * 2], uvs[indice1 * 2 + 1]);
				vuv2.set(uvs[indice2 * 2], uvs[indice2 * 2 + 1]);
				vuv3.set(uvs[indice3 * 2], uvs[indice3 * 2 + 1]);

				v1v2.x = v2.x - v1.x;
				v1v2.y = v2.y - v1.y;
				v1v2.z = v2.z - v1.z;
				v1v3.x = v3.x - v1.x;
				v1v3.y = v3.y - v1.y;
				v1v3.z = v3.z - v1.z;
				vuv1vuv2.x = vuv2.x - vuv1.x;
				vuv1vuv2.y = vuv2.y - vuv1.y;
				vuv1vuv3.x = vuv3.x - vuv1.x;
				vuv1vuv3.y = vuv3.y - vuv1.y;

				float im = vuv1vuv2.x * vuv1vuv3.y - vuv1vuv3.x * vuv1vuv2.y;
				// A UV triangle with near-zero signed area gives no usable tangent basis, so that
				// face adds fixed X and Y axes instead.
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
					t.x = (vuv1vuv3.y * v1v2.x - vuv1vuv2.y * v1v3.x) * im;
					t.y = (vuv1vuv3.y * v1v2.y - vuv1vuv2.y * v1v3.y) * im;
					t.z = (vuv1vuv3.y * v1v2.z - vuv1vuv2.y * v1v3.z) * im;
					// calculate the binormal
					b.x = (-vuv1vuv3.x * v1v2.x + vuv1vuv2.x * v1v3.x) * im;
					b.y = (-vuv1vuv3.x * v1v2.y + vuv1vuv2.x * v1v3.y) * im;
					b.z = (-vuv1vuv3.x * v1v2.z + vuv1vuv2.x * v1v3.z) * im;
				}

				// Tangents and binormals are summed per normal index, not per position index, so
				// every corner that shares a normal adds up the face values. The output reads them
				// back through index_normals.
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
			// Normals are normalised here only while tangents are being built. Otherwise they
			// reach the mesh as read.
			for (int i = 0; i < normalCount; i++) {
				int i3 = i * 3;

				float len = (normals[i3] * normals[i3] + normals[i3 + 1] * normals[i3 + 1] + normals[i3 + 2] * normals[i3 + 2]);
				// Skips zero vectors and vectors whose squared length is exactly 1.
				if (len != 0 && len != 1) {
					len = (float) (1 / Math.sqrt(len));
					normals[i3] *= len;
					normals[i3 + 1] *= len;
					normals[i3 + 2] *= len;
				}

				// Normalisation
				len = (tangents[i3] * tangents[i3] + tangents[i3 + 1] * tangents[i3 + 1] + tangents[i3 + 2]
						* tangents[i3 + 2]);
				if (len != 0 && len != 1) {
					len = (float) (1 / Math.sqrt(len));
					tangents[i3] *= len;
					tangents[i3 + 1] *= len;
					tangents[i3 + 2] *= len;
				}

				// Removes the component along the normal so the tangent lies in the surface plane.
				// It is then normalised again.
				float dot = normals[i3] * tangents[i3] + normals[i3 + 1] * tangents[i3 + 1] + normals[i3 + 2] * tangents[i3 + 2];

				tangents[i3] -= normals[i3] * dot;
				tangents[i3 + 1] -= normals[i3 + 1] * dot;
				tangents[i3 + 2] -= normals[i3 + 2] * dot;

				// Normalisation
				len = (tangents[i3] * tangents[i3] + tangents[i3 + 1] * tangents[i3 + 1] + tangents[i3 + 2]
						* tangents[i3 + 2]);
				if (len != 0 && len != 1) {
					len = (float) (1 / Math.sqrt(len));
					tangents[i3] *= len;
					tangents[i3 + 1] *= len;
					tangents[i3 + 2] *= len;
				}

				// The binormal gets the same projection. It is made perpendicular to the normal
				// only, not to the tangent.
				dot = normals[i3] * binormals[i3] + normals[i3 + 1] * binormals[i3 + 1] + normals[i3 + 2] * binormals[i3 + 2];

				binormals[i3] -= normals[i3] * dot;
				binormals[i3 + 1] -= normals[i3 + 1] * dot;
				binormals[i3 + 2] -= normals[i3 + 2] * dot;

				// Normalisation
				len = (binormals[i3] * binormals[i3] + binormals[i3 + 1] * binormals[i3 + 1] + binormals[i3 + 2]
						* binormals[i3 + 2]);
				if (len != 0 && len != 1) {
					len = (float) (1 / Math.sqrt(len));
					binormals[i3] *= len;
					binormals[i3 + 1] *= len;
					binormals[i3 + 2] *= len;
				}
			}

		}

		boolean hasTangents = false;
		boolean hasBiNormal = false;
		int colorSize = 0;

		// Each attribute needs both its data in the file and its parameter flag. Normals follow
		// useNormals, texcoords follow useUv, and tangents with binormals follow
		// useTangent plus kept normals. Without parameters only positions are emitted.
		if (preParameters != null) {
			hasNormals = preParameters.useNormals && hasNormals;
			hasTexcoords = preParameters.useUv && hasTexcoords;
			hasTangents = preParameters.useTangent && hasNormals;

			hasBiNormal = hasTangents;

			// Any useColor above zero adds one packed color attribute: one float per vertex, written
			// as zero.
			colorSize = preParameters.useColor > 0 ? 1 : 0;
		}
		boolean hasColor = colorSize > 0;

		float[] vertexDatas;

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

		// The mesh is unindexed, with one vertex per face corner.
		vertexDatas = new float[nbfaces * vertexSize];
		int idx = 0;
		for (int i = 0; i < nbfaces; i++) {
			int indice1 = index_verts[i] * 3;
			vertexDatas[idx++] = verts[indice1];
			vertexDatas[idx++] = verts[indice1 + 1];
			vertexDatas[idx++] = verts[indice1 + 2];
			if (hasNormals) {
				indice1 = index_normals[i] * 3;
				vertexDatas[idx++] = normals[indice1];
				vertexDatas[idx++] = normals[indice1 + 1];
				vertexDatas[idx++] = normals[indice1 + 2];
			}
			if (hasTexcoords) {
				indice1 = index_uvs[i] * 2;
				vertexDatas[idx++] = uvs[indice1];
				vertexDatas[idx++] = uvs[indice1 + 1];
			}
			if (hasTangents) {
				indice1 = index_normals[i] * 3;
				vertexDatas[idx++] = tangents[indice1];
				vertexDatas[idx++] = tangents[indice1 + 1];
				vertexDatas[idx++] = tangents[indice1 + 2];
				vertexDatas[idx++] = binormals[indice1];
				vertexDatas[idx++] = binormals[indice1 + 1];
				vertexDatas[idx++] = binormals[indice1 + 2];

			}
			if (hasColor) {
				vertexDatas[idx++] = 0.0f;
			}
		}

		// Attribute order must match the order in which values are interleaved into vertexDatas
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

		InstancedMesh mesh = new InstancedMesh(nbfaces, attributes.toArray(new VertexAttribute[attributes.size()]));
		mesh.setVertices(vertexDatas);
		mesh.setAutoBind(false);

		return mesh;
	}

}
