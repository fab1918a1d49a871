/*
 * Builds a mobile style package from a remote server description and a stored style. getServerInfo
 * fetches the server JSON over HTTP and rebuilds its layer and label metadata. getStyle
 * decompresses a stored style and flattens its layer tree into layerList. It then sorts each
 * level's style tree into the styles and groups fields through analysisStyle, and regroups those
 * styles per layer through sortLabelOrLayer and sortStyle. Each style keeps only the values that
 * differ from its defaults. downloadAll writes both results beside a texture zip in a temporary
 * directory and zips the three files.
 */
package com.garralin.rescenter.style.service.impl;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.garralin.application.framework.core.exception.BusinessException;
import com.garralin.application.framework.core.orm.query.QuerySpecification;
import com.garralin.rescenter.base.utils.GzipUtils;
import com.garralin.rescenter.base.utils.HttpConnectionUtil;
import com.garralin.rescenter.base.utils.ZipUtils;
import com.garralin.rescenter.style.bean.DataInfo;
import com.garralin.rescenter.style.bean.Field;
import com.garralin.rescenter.style.bean.Label;
import com.garralin.rescenter.style.bean.Layer;
import com.garralin.rescenter.style.bean.LayerData;
import com.garralin.rescenter.style.bean.LayerField;
import com.garralin.rescenter.style.bean.LayerInfo;
import com.garralin.rescenter.style.bean.MobileServerInfo;
import com.garralin.rescenter.style.bean.ServerInfo;
import com.garralin.rescenter.style.dao.VTbimeCustomStyleInfoDao;
import com.garralin.rescenter.style.dto.VTbimeCustomStyleInfo;
import com.garralin.rescenter.style.service.IStyletransfromService;
import com.garralin.rescenter.texture.service.ITextureService;

import java.io.BufferedWriter;
import java.io.File;
import java.nio.file.Files;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.apache.commons.io.output.FileWriterWithEncoding;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class StyletransfromServiceImpl implements IStyletransfromService {

	/**
	 * Set by getStyle on each call and used by sortLabelOrLayer as the prefix of every result key,
	 * for example "svc" plus data "roads" gives "svc_roads".
	 */
	private String serviceName;

	// 原样式相关字段
	private List<JSONObject> styles;
	/**
	 * Filled per level by analysisStyle, with one entry for each "group" node holding its name and
	 * the styles directly under it.
	 */
	private List<JSONObject> groups;

	/**
	 * Collects the styles of the group currently being walked. analysisStyle saves and restores it
	 * around each nested group, so styles of an inner group land only in that inner group.
	 */
	private List<JSONObject> groupStyles;

	/**
	 * Default line layer style with outside and inside strokes. compareLineField drops any key
	 * whose value matches these.
	 */
	private final String line = "{\"outside\":{\"stroke\":false, \"strokeWidth\":0, \"strokeColor\":\"#ED22AB\", \"strokeOpacity\":1, \"dash\":null, \"lineCap\":\"butt\", \"lineJoin\":\"miter\", \"sparsity\":1 }, "
			+ "\"inside\":{\"stroke\":true, \"strokeWidth\":4, \"strokeOpacity\":1, \"strokeColor\":\"#EDC455\", \"dash\":null, \"lineCap\":\"butt\", \"lineJoin\":\"miter\", \"sparsity\":1 } }";
	/**
	 * Default polygon style that compareField compares polygon layer styles against.
	 */
	private final String polygon = "{\"strokeWidth\":0, \"strokeColor\":\"#FFFFFF\", \"shadowColor\":\"\", \"fillColor\":\"#EDC455\", \"fill\":true, \"fillOpacity\":1, \"stroke\":false, \"strokeOpacity\":1, \"dash\":null, \"lineCap\":\"butt\", \"lineJoin\":\"miter\", \"sparsity\":1, \"texture\":null, \"polygonWidth\":0, \"polygonHeight\":0, \"textureratio\":1, \"xspace\":0, \"yspace\":0, "
			+ "\"cross\":true }";
	/**
	 * Default point label style used by getStyle(String, int, JSONArray) when a label has
	 * labelType "point".
	 */
	private final String pointLabel = "{\"show\":false, \"labelfield\":\"\", \"avoidField\":\"avoidWeight\", \"avoidWeight\":0, \"chinaLabelWidth\":16, \"otherLabelWidth\":16, \"angle\":30, \"texture\":null, \"isImportant\":false, \"pointHashOutline\":false, \"pointHashBackground\":false, \"graphicYOffset\":0, \"graphicXOffset\":0, \"graphicHeight\":0, \"graphicWidth\":0, \"graphicDistance\":3, \"direction\":0, \"pointFillStyle\":\"#000000\", "
			+ "\"pointFillFont\":\"normal 12px 微软雅黑\", \"pointFillAlpha\":1, \"pointLineWidth\":0, \"pointStrokeStyle\":\"#FFFFFF\", \"pointStrokeFont\":\"normal 12px 微软雅黑\", \"pointStrokeAlpha\":1, \"pointHeight\":14, \"pointBackgroundColor\":\"#EDD976\", \"pointBackgroundAlpha\":1, \"pointBackgroundLineWidth\":0, \"pointBackgroundLineColor\":\"#FFFFFF\", \"pointBackgroundRadius\":5, "
			+ "\"pointBackgroundGap\":0, \"isFourDirections\":false, \"labelFunction\":\"\", \"distance\":0, \"pointBoxDisance\":0 }";
	/**
	 * Default line label style used when a label has labelType "line".
	 */
	private final String lineLabel = "{\"show\":false, \"labelfield\":\"\", \"avoidField\":\"avoidWeight\", \"avoidWeight\":0, \"chinaLabelWidth\":16, \"otherLabelWidth\":16, \"gap\":3, \"angle\":30, \"angleSwitch\":true, \"angleColor\":\"#000000\", \"lineHashOutline\":false, \"lineHashBackground\":false, "
			+ "\"lineFillStyle\":\"#000000\", \"lineFillFont\":\"normal 12px 微软雅黑\", \"lineFillAlpha\":1, \"lineLineWidth\":0, \"lineStrokeStyle\":\"#FFFFFF\", \"lineStrokeFont\":\"normal 12px 微软雅黑\", \"lineStrokeAlpha\":1, \"backgroundColor\":\"#EDD976\", \"backgroundAlpha\":1, \"backgroundLineWidth\":0, \"backgroundLineColor\":\"#FFFFFF\", \"lineBackgroundRadius\":5, \"lineBackgroundGap\":3, "
			+ "\"lineHeight\":14, \"lineTextRotate\":0, \"arrowDirectionValue\":0, \"lineTextDistance\":null, \"codeLineHashOutline\":false, \"codeLineHashBackground\":false, \"showRoadCode\":false, \"showArrow\":false, \"roadCodeLabel\":\"\", \"codeLineFillStyle\":\"#000000\", \"codeLineFillFont\":\"normal 12px 微软雅黑\", \"codeLineFillAlpha\":1, "
			+ "\"codeLineLineWidth\":0, \"codeLineStrokeStyle\":\"#FFFFFF\", \"codeLineStrokeFont\":\"normal 12px 微软雅黑\", \"codeLineStrokeAlpha\":1, \"codeBackgroundColor\":\"#EDD976\", \"codeBackgroundAlpha\":1, \"codeBackgroundLineWidth\":0, \"codeBackgroundLineColor\":\"#FFFFFF\", \"codeLineBackgroundRadius\":5, \"codeLineHeight\":14, "
			+ "\"codeGap\":3, \"codeLineBackgroundGap\":3, \"lineCodedistance\":null }";

	/**
	 * Leaf layer nodes collected by getLayer in depth-first order. Because getLayer only appends,
	 * getStyle clears the list first.
	 */
	List<JSONObject> layerList = new ArrayList<>();
	Map<String, JSONObject> featuresMap = new HashMap<String, JSONObject>();
	@Autowired
	private VTbimeCustomStyleInfoDao vTbimeCustomStyleInfoDao;

	/**
	 * Copies each label and layer entry into a Layer that keeps only the begin and end levels, id
	 * and shape fields, geometry type and field name/type pairs, then wraps both maps in a
	 * MobileServerInfo.
	 */
	@Override
	public String getServerInfo(String url) {
		String jsonStr;
		try {
			// Sends a GET request with an empty body. The two security exceptions it can throw are
			// caught below, and the method then returns an empty string.
			jsonStr = HttpConnectionUtil.AccessUrl(url, "", "GET");

			// 移动端服务信息
			ServerInfo serverInfo = JSON.parseObject(jsonStr, ServerInfo.class);
			LayerInfo layerInfo1 = serverInfo.getInfo();
			Map<String, Label> labels = layerInfo1.getLabels();
			Map<String, Label> layers = layerInfo1.getLayers();
			// 移动端服务layers信息
			Map<String, Layer> mobileLayers = new HashMap<String, Layer>();
			// 移动端服务labels信息
			Map<String, Layer> mobileLabels = new HashMap<String, Layer>();
			Map<String, Object> mobileInfo = new HashMap<String, Object>();
			for (String key : labels.keySet()) {
				// 将label里面的信息拷贝至移动端labels信息里
				Label label = labels.get(key);
				LayerData layerData = label.getData();
				LayerField[] fields = layerData.getFields();
				Field[] mobileFields = new Field[fields.length];
				// The field array keeps the source size and order, so field i here is field i of
				// the source.
				for (int i = 0; i < fields.length; i++) {
					mobileFields[i] = new Field(fields[i].getName(), fields[i].getType());
				}
				DataInfo mobileLayerData = new DataInfo(layerData.getIdField(), layerData.getShapeField(), mobileFields,
						layerData.getGeometryType());
				Layer layer = new Layer(label.getBeginLevel(), label.getEndLevel(), mobileLayerData);

				// The key keeps only the text after its first underscore, for example "svc_roads"
				// becomes "roads". A key without an underscore becomes empty, and keys with the
				// same suffix overwrite each other.
				key = StringUtils.substringAfter(key, "_");
				mobileLabels.put(key, layer);
			}
			// Layers use the same Label type as labels and are copied the same way.
			for (String key : layers.keySet()) {
				// 将layer里面的信息拷贝至移动端layers信息里
				Label label = layers.get(key);
				LayerData layerData = label.getData();
				LayerField[] fields = layerData.getFields();
				Field[] mobileFields = new Field[fields.length];
				for (int i = 0; i < fields.length; i++) {
					mobileFields[i] = new Field(fields[i].getName(), fields[i].getType());
				}
				DataInfo mobileLayerData = new DataInfo(layerData.getIdField(), layerData.getShapeField(), mobileFields,
						layerData.getGeometryType());

				Layer layer = new Layer(label.getBeginLevel(), label.getEndLevel(), mobileLayerData);
				key = StringUtils.substringAfter(key, "_");
				mobileLayers.put(key, layer);
			}
			mobileInfo.put("layers", mobileLayers);
			mobileInfo.put("labels", mobileLabels);
			MobileServerInfo mInfo = new MobileServerInfo(layerInfo1.getId(), layerInfo1.getVersion(), "",
					layerInfo1.getGridType(), layerInfo1.getGridBase(), layerInfo1.getDesc(),
					layerInfo1.getGridUnit(), mobileInfo);
			// WriteMapNullValue keeps keys whose value is null in the output instead of omitting
			// them.
			return JSON.toJSONString(mInfo, SerializerFeature.WriteMapNullValue);
		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		// Reached only after one of the two caught security exceptions; any other exception
		// propagates to the caller.
		return "";
	}

	/**
	 * Synchronized because each call resets and fills the shared instance fields serviceName,
	 * layerList, styles, groups and groupStyles; two calls running together would mix their
	 * results.
	 */
	@Override
	public synchronized String getStyle(String styleId, String serverName) throws Exception {
		this.serviceName = serverName;
		// getLayer appends without clearing, so leaves left over from a previous call must be
		// removed first.
		layerList.clear();
		String filterParma = "Q_styleId_S_EQ=" + styleId;
		// Looks up a single stored style by the given styleId. A missing row raises a
		// BusinessException.
		Optional<VTbimeCustomStyleInfo> optional = vTbimeCustomStyleInfoDao
				.findOne(new QuerySpecification(filterParma));
		if (!optional.isPresent()) {
			throw new BusinessException("未找到该样式信息");
		}
		VTbimeCustomStyleInfo style = optional.get();
		if (style.getStylecontent() == null) {
			throw new BusinessException("不是标准的样式信息");
		}

		// The stored content is gzip-compressed and must be decompressed before it can be parsed
		// as JSON.
		String styleContent = GzipUtils.uncompressed(style.getStylecontent());
		JSONObject stylecontent = JSON.parseObject(styleContent);
		// 新版样式背景
		JSONObject background = stylecontent.getJSONObject("background");
		// 新版样式图层
		JSONArray layerMaps = stylecontent.getJSONArray("layers");
		// Must run before the loop over layerList below, which sorts styles for each leaf layer it
		// finds.
		getLayer(layerMaps);
		List<JSONObject> features = getFeatures(layerMaps);
		// 新版样式图层样式
		JSONObject styleMaps = stylecontent.getJSONObject("styles");

		// 按照级别分割后的图层样式
		List<Map<String, Object>> levels = new ArrayList<Map<String, Object>>();
		// Each key of "styles" is a level range. Fresh styles and groups lists are created per key
		// because analysisStyle writes into those fields.
		for (String key : styleMaps.keySet()) {
			styles = new ArrayList<JSONObject>();
			groups = new ArrayList<JSONObject>();
			// 按照级别遍历
			JSONArray styleArray = styleMaps.getJSONArray(key);
			// 存放这个级别里所有图层样式
			JSONObject levelResult = new JSONObject();
			// Top-level nodes are not inside a group, so plain style nodes at this depth go into
			// styles.
			boolean isGroup = false;
			// 遍历这个级别的所有图层信息
			for (Object styleObject : styleArray) {
				JSONObject stylejson = (JSONObject) styleObject;
				analysisStyle(stylejson, isGroup);
			}
			levelResult.put("levelRange", key);
			levelResult.put("styles", styles);
			levelResult.put("groups", groups);
			// The order of levels follows the key order of styleMaps. Slot i of every levelStyles
			// array in sortLabelOrLayer refers to levels.get(i).
			levels.add(levelResult);
		}

		// 开始对图层和注记分别进行识别和归类拼装
		Map<String, Object> layerResults = new HashMap<>();
		Map<String, Object> labelResults = new HashMap<>();

		// Leaves with type "label" are sorted into labelResults with type 1, and all other leaves
		// go into layerResults with type 0.
		for (JSONObject layer : layerList) {
			String type = layer.getString("type");
			String id = layer.getString("id");
			String name = layer.getString("data");
			if (type.equals("label")) {
				labelResults = sortLabelOrLayer(levels, labelResults, name, id, layer, 1);
			} else {
				layerResults = sortLabelOrLayer(levels, layerResults, name, id, layer, 0);
			}
		}

		Map<String, Object> layerMap = new HashMap<>();
		layerMap.put("layers", layerResults);
		layerMap.put("labels", labelResults);
		layerMap.put("features", features);
		layerMap.put("background", background);

		// DisableCircularReferenceDetect writes repeated objects out in full rather than as
		// fastjson $ref references.
		return JSON.toJSONString(layerMap,
				new SerializerFeature[] { SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect });
	}

	/**
	 * Mirrors the layer tree keeping only id, data and children. A node with an empty children
	 * array is written like a leaf, so {id:a, children:[]} yields {id:a}.
	 */
	private List<JSONObject> getFeatures(JSONArray layerMaps) {

		List<JSONObject> features = new ArrayList<>();

		for (Object object : layerMaps) {
			JSONObject jsonObject = (JSONObject) object;
			JSONObject feature = new JSONObject();
			if (jsonObject.containsKey("children")) {

				JSONArray jsonArr = jsonObject.getJSONArray("children");
				if (jsonArr.isEmpty()) {
					if (jsonObject.containsKey("data")) {
						feature.put("data", jsonObject.getString("data"));
					}
					feature.put("id", jsonObject.getString("id"));

				} else {
					List<JSONObject> childFeatures = getFeatures(jsonArr);
					feature.put("id", jsonObject.getString("id"));
					feature.put("children", childFeatures);
				}
			} else {
				if (jsonObject.containsKey("data")) {
					feature.put("data", jsonObject.getString("data"));
				}
				feature.put("id", jsonObject.getString("id"));
			}
			features.add(feature);
		}
		return features;
	}

	/**
	 * Adds every node without children, or with an empty children array, to layerList. Nodes that
	 * have children are not added themselves; only their leaves are.
	 */
	public void getLayer(JSONArray layerMaps) {
		for (Object object : layerMaps) {
			JSONObject jsonObject = (JSONObject) object;
			if (jsonObject.containsKey("children")) {
				JSONArray jsonArr = jsonObject.getJSONArray("children");
				if (jsonArr.isEmpty()) {
					layerList.add(jsonObject);
				} else {
					getLayer(jsonArr);
				}
			} else {
				layerList.add((JSONObject) object);
			}
		}
	}

	/**
	 * 按照图层分割图层和服务信息，也就是将新版样式还原成原版样式
	 * 
	 * @param levels
	 * @param labelOrLayerResults
	 * @param name
	 * @param id
	 * @param layer
	 * @param type
	 */

	public Map<String, Object> sortLabelOrLayer(List<Map<String, Object>> levels,
			Map<String, Object> labelOrLayerResults, String name, String id, JSONObject layer, int type) {
		// 每个级别下归类后的样式

		String sType = "";
		// Labels are classified by their labelType, and layers by their type. This value selects
		// the defaults in sortStyle and getStyle.
		if (type == 1) {
			// 注记样式
			sType = layer.getString("labelType");
		} else {
			// 图层的样式
			sType = layer.getString("type");
		}

		Map<String, Object> layerStyle = null;
		Map<String, Object>[] listLayer = null;
		// A label name gets "_注记" appended unless it already contains it, so "roads" becomes
		// "roads_注记" and labels do not share keys with layers.
		if (type == 1 && !name.contains("_注记")) {
			name = name + "_" + "注记";
		}
		String newLayerName = serviceName + "_" + name;
		// Leaves whose data and prefix give the same key merge into one entry. Their styles are
		// appended to the same per-level array.
		if (labelOrLayerResults.containsKey(newLayerName)) {
			layerStyle = (Map<String, Object>) labelOrLayerResults.get(newLayerName);
			listLayer = (Map<String, Object>[]) layerStyle.get("levelStyles");
		} else {
			layerStyle = new HashMap<String, Object>();
			// One slot per level, filled on first use. The index matches the position in levels.
			listLayer = new HashMap[levels.size()];
			layerStyle.put("levelStyles", listLayer);
			layerStyle.put("dataSourceLayer", name);
			if (type == 1) {
				layerStyle.put("labelType", layer.getString("labelType"));
			} else {
				layerStyle.put("type", layer.getString("type"));
			}
			labelOrLayerResults.put(newLayerName, layerStyle);
		}
		for (int i = 0; i < levels.size(); i++) {
			Map<String, Object> level = levels.get(i);
			String levelStr = level.get("levelRange").toString();
			Map<String, Object> map = null;
			List<Object> levelStyleList = null;
			List<Object> levelGroupList = new ArrayList<>();
			// The first leaf to reach this slot creates it. Later leaves reuse its styles list.
			if (listLayer[i] == null) {
				listLayer[i] = new HashMap<>();
				listLayer[i].put("levelRange", levelStr);
				levelStyleList = new ArrayList<Object>();
				listLayer[i].put("styles", levelStyleList);
				map = listLayer[i];
			} else {
				map = listLayer[i];
				levelStyleList = (List<Object>) map.get("styles");
			}

			List<JSONObject> styleList = new ArrayList<>();
			styleList = (List<JSONObject>) level.get("styles");
			// Only styles whose layer equals this leaf's id are picked out of the level.
			List<Object> newLevelStyleList = sortStyle(id, styleList, sType, type);

			List<JSONObject> groupList = new ArrayList<>();
			groupList = (List<JSONObject>) level.get("groups");
			List<Object> newlevelGroupList = new ArrayList<>();
			for (JSONObject group : groupList) {
				List<JSONObject> groupStyleItems = new ArrayList<>();
				groupStyleItems = (List<JSONObject>) group.get("styles");
				List<Object> groupStyleList = sortStyle(id, groupStyleItems, sType, type);
				// Groups with no style for this leaf are left out, so a layer only lists the
				// groups that style it.
				if (!groupStyleList.isEmpty()) {
					Map<String, Object> gp = new HashMap<>();
					gp.put("styles", groupStyleList);
					gp.put("name", group.get("name"));
					levelGroupList.add(gp);
				}
			}
			// 必须是同一个图层下才能连接
			levelStyleList.addAll(newLevelStyleList);
			levelGroupList.addAll(newlevelGroupList);
			// The groups key is added only once a non-empty group list exists. Later leaves append
			// to it.
			if (!levelGroupList.isEmpty()) {
				if (map.containsKey("groups")) {
					((List<Object>) map.get("groups")).addAll(levelGroupList);
				} else {
					map.put("groups", levelGroupList);
				}
			}
		}
		return labelOrLayerResults;
	}

	/**
	 * 提取具体参数
	 * 
	 * @param id
	 * @param styleList
	 * @param sType
	 * @param type
	 */
	public List<Object> sortStyle(String id, List<JSONObject> styleList, String sType, int type) {
		// For each style bound to layer id, this reduces its children against the parent style and
		// then reduces the parent against the built-in defaults.
		List<Object> levelStyleList = new ArrayList<>();
		for (JSONObject styleMap : styleList) {
			// A null or differing layer value skips the entry, so the result is empty when nothing
			// matches.
			if (id.equals(styleMap.get("layer"))) {
				JSONObject finalStyle = new JSONObject();
				// The parent's style array serves as the baseline that each child is compared
				// against.
				JSONArray fs = styleMap.getJSONArray("style");
				if (styleMap.containsKey("children")) {
					JSONArray subStyles = styleMap.getJSONArray("children");
					List<Object> subList = new ArrayList<>();
					for (Object object : subStyles) {
						JSONObject subStyle = (JSONObject) object;
						// Child entries without a style array are ignored.
						if (!subStyle.containsKey("style")) {
							continue;
						}
						JSONArray style = subStyle.getJSONArray("style");
						JSONObject finalSubStyle = new JSONObject();
						// For line layers a child's outside and inside strokes are compared with
						// the parent's, so a child equal to its parent except strokeWidth 6 keeps
						// only strokeWidth 6.
						if ("line".equals(sType) && type == 0) {
							JSONObject jsonObject = new JSONObject();
							finalSubStyle.put("outside", style.getJSONObject(0));
							finalSubStyle.put("inside", style.getJSONObject(1));
							jsonObject.put("outside", fs.getJSONObject(0));
							jsonObject.put("inside", fs.getJSONObject(1));
							finalSubStyle = compareLineField(finalSubStyle, jsonObject);
						} else {
							// Labels and non-line layers compare the first element only.
							finalSubStyle = compareField(style.getJSONObject(0), fs.getJSONObject(0));
						}
						JSONObject subSt = new JSONObject();
						subSt.put("style", finalSubStyle);
						subSt.put("query", subStyle.getString("query"));
						subSt.put("name", subStyle.getString("name"));
						subList.add(subSt);
					}
					// Children are written only when at least one survived.
					if (subList.size() > 0) {
						finalStyle.put("children", subList);
					}
				}
				// The parent style is compared with the built-in defaults for its kind rather than
				// with any other style.
				finalStyle.put("style", getStyle(sType, type, fs));
				finalStyle.put("query", styleMap.get("query"));
				finalStyle.put("layer", styleMap.get("layer"));
				finalStyle.put("name", styleMap.get("name"));
				levelStyleList.add(finalStyle);
			}
		}
		return levelStyleList;
	}

	/**
	 * Walks one node of the style tree. "group" nodes open a new group, "files" nodes are looked
	 * through, and "style" nodes are recorded. Nodes of any other type add nothing.
	 */
	public void analysisStyle(JSONObject styleObject, boolean isGroup) {
		if ("group".equals(styleObject.getString("type"))) {
			// 分组样式
			List<JSONObject> parentGroupStyles = groupStyles;
			groupStyles = new ArrayList<JSONObject>();
			JSONArray children = styleObject.getJSONArray("children");
			for (Object object : children) {
				analysisStyle((JSONObject) object, true);
			}
			JSONObject group = new JSONObject();
			group.put("styles", groupStyles);
			group.put("name", styleObject.getString("name"));
			// Nested groups are added to the same per-level groups list, so the result holds
			// groups side by side rather than nested.
			groups.add(group);
			groupStyles = parentGroupStyles;
		}
		// Passes isGroup on unchanged, so styles under a "files" node go wherever their parent's
		// styles go.
		if ("files".equals(styleObject.getString("type"))) {
			// 分组样式列表,与其父级无关
			JSONArray children = styleObject.getJSONArray("children");
			for (Object object : children) {
				analysisStyle((JSONObject) object, isGroup);
			}
		}
		if ("style".equals(styleObject.getString("type"))) {
			// 子样式
			String name = styleObject.getString("name");
			JSONObject styleResult = new JSONObject();
			styleResult.put("name", name);
			styleResult.put("query", styleObject.getString("query"));
			styleResult.put("layer", styleObject.getString("layer"));
			styleResult.put("style", styleObject.getJSONArray("style"));

			// Children are copied as-is and reduced later in sortStyle.
			if (styleObject.containsKey("children")) {
				styleResult.put("children", styleObject.get("children"));
			}
			if (isGroup) {
				groupStyles.add(styleResult);
			} else {
				styles.add(styleResult);
			}
		}
	}

	/**
	 * Chooses the defaults from sType and type. For a pair with no template, such as a point layer
	 * or a polygon label, it returns an empty object.
	 */
	public JSONObject getStyle(String sType, int type, JSONArray jsonArray) {
		JSONObject jObject = new JSONObject();
		if ("line".equals(sType) && type == 1) {
			return compareField(jsonArray.getJSONObject(0), JSON.parseObject(lineLabel));
		}
		if ("point".equals(sType) && type == 1) {
			return compareField(jsonArray.getJSONObject(0), JSON.parseObject(pointLabel));
		}
		if ("line".equals(sType) && type == 0) {
			// Line layer styles are arrays of two strokes: element 0 is outside and element 1 is
			// inside.
			jObject.put("outside", jsonArray.get(0));
			jObject.put("inside", jsonArray.get(1));
			return compareLineField((JSONObject) JSON.toJSON(jObject), JSON.parseObject(line));
		}
		if ("polygon".equals(sType) && type == 0) {
			return compareField(jsonArray.getJSONObject(0), JSON.parseObject(polygon));
		}
		return jObject;
	}

	/**
	 * 比较json中字段的值是否出于默认值 不同时保留该字段
	 * 
	 * @param map1 比较字段
	 * @param map2 默认值
	 * @return 不同字段
	 */
	@SuppressWarnings("unchecked")
	private JSONObject compareLineField(JSONObject map1, JSONObject map2) {
		// Applies the compareField rule to outside and inside separately. It then replaces both
		// inside map1 and returns map1 itself, not a copy.
		Map<String, Object> mapOut = new HashMap<>();
		Map<String, Object> mapIn = new HashMap<>();
		Map<String, Object> map1Out = (Map<String, Object>) map1.get("outside");
		Map<String, Object> map2Out = (Map<String, Object>) map2.get("outside");
		Map<String, Object> map1In = (Map<String, Object>) map1.get("inside");
		Map<String, Object> map2In = (Map<String, Object>) map2.get("inside");
		for (String str : map1Out.keySet()) {
			// "show" is never kept.
			if ("show".equals(str)) {
				continue;
			}
			// Keys absent from the defaults are always kept.
			if (!map2Out.containsKey(str)) {
				mapOut.put(str, map1Out.get(str));
				continue;
			}
			// An explicit null is kept when the default is not null. When both are null, the key
			// is dropped.
			if (map1Out.get(str) == null && map2Out.get(str) != null) {
				mapOut.put(str, map1Out.get(str));
				continue;
			}
			// Kept only when unequal, for example inside strokeWidth 4 equals the default 4 and is
			// dropped, while 6 is kept.
			if (map1Out.get(str) != null && !map1Out.get(str).equals(map2Out.get(str))) {
				mapOut.put(str, map1Out.get(str));
			}
		}
		for (String str : map1In.keySet()) {
			if ("show".equals(str)) {
				continue;
			}
			if (!map2In.containsKey(str)) {
				mapIn.put(str, map1In.get(str));
				continue;
			}
			if (map1In.get(str) == null && map2In.get(str) != null) {
				mapIn.put(str, map1In.get(str));
				continue;
			}
			if (map1In.get(str) != null && !map1In.get(str).equals(map2In.get(str))) {
				mapIn.put(str, map1In.get(str));
			}
		}
		map1.replace("outside", mapOut);
		map1.replace("inside", mapIn);
		return map1;
	}

	/**
	 * 比较json中字段的值是否出于默认值 不同时保留该字段
	 * 
	 * @param map1 比较字段
	 * @param map2 默认值
	 * @return 不同字段
	 */
	public JSONObject compareField(JSONObject map1, JSONObject map2) {
		// Returns a new object holding only the keys of map1 that differ from map2. For example, a
		// polygon fillColor "#EDC455" matches the default and is dropped, while "#FF0000" is kept.
		JSONObject map = new JSONObject();
		for (String str : map1.keySet()) {
			if ("show".equals(str)) {
				continue;
			}
			if (!map2.containsKey(str)) {
				map.put(str, map1.get(str));
				continue;
			}
			if (map1.get(str) == null && map2.get(str) != null) {
				map.put(str, map1.get(str));
				continue;
			}
			if (map1.get(str) != null && !map1.get(str).equals(map2.get(str))) {
				map.put(str, map1.get(str));
			}
		}
		return map;
	}

	@Autowired
	private ITextureService textureService;

	/**
	 * 导出含纹理信息的全部样式文件
	 */
	@Override
	public File downloadAll(String serverName, String styleId, String url, String encode, Integer allTexture)
			throws Exception {

		// An empty or null encoding falls back to UTF-8 for both JSON files.
		if (StringUtils.isEmpty(encode)) {
			encode = "UTF-8";
		}

		// 获取文理文件
		String baseDir = Files.createTempDirectory("mobiledata").toString();
		File textureZipfile = null;
		// 文理文件
		try {
			// An allTexture of 1 asks for all textures by passing null filters. Any other value
			// restricts the textures to this server and style.
			if (allTexture.intValue() == 1) {
				textureZipfile = textureService.downloadTextures(null, null);
			}else {
				textureZipfile = textureService.downloadTextures(serverName, styleId);
				}
		} catch (Exception e) {
			throw new BusinessException("获取文理文件失败:" + e.getMessage());
		}

		File serverFile = null;
		File styleFile = null;
		try {
			// 获取服务信息
			String serverInfo = getServerInfo(url);
			serverFile = new File(baseDir, "serverInfo.json");
			if (serverFile.exists()) {
				serverFile.delete();
			}
			FileWriterWithEncoding writer = new FileWriterWithEncoding(serverFile, encode);
			BufferedWriter bWriter = new BufferedWriter(writer);
			bWriter.write(serverInfo);
			bWriter.flush();
			bWriter.close();

		} catch (Exception e) {
			throw new BusinessException("获取服务信息文件失败:" + e.getMessage());
		}
		try {

			// 样式
			String styleInfo = getStyle(styleId, serverName);
			styleFile = new File(baseDir, "styleInfo.json");
			if (styleFile.exists()) {
				styleFile.delete();
			}
			FileWriterWithEncoding styleWriter = new FileWriterWithEncoding(styleFile, encode);

			BufferedWriter styleBWriter = new BufferedWriter(styleWriter);
			styleBWriter.write(styleInfo);
			styleBWriter.flush();
			styleBWriter.close();
		} catch (Exception e) {
			throw new BusinessException("获取样式文件失败:" + e.getMessage());
		}

		// 压缩
		File newZipFile = new File(baseDir, "mobiledata.zip");
		// The texture zip, serverInfo.json and styleInfo.json are packed side by side into
		// mobiledata.zip.
		ZipUtils.compress(new File[] { textureZipfile, serverFile, styleFile }, newZipFile.getAbsolutePath());

		// 删除临时文件
		textureZipfile.delete();
		serverFile.delete();
		styleFile.delete();

		return newZipFile;
	}

}
