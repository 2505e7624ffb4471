/*
 * Renders a stored process definition as an SVG diagram. The definition's XML is parsed into a
 * DOM, and its activity elements are rewritten into generic node elements that carry position,
 * size, type and state attributes. Its transitions then get point children and a selected flag,
 * and the document is serialized and run through an XSL stylesheet loaded once from the classpath.
 * The three public entry points differ only in how they find the definition and which state they
 * show, and each calls xmlStreamToDocument, domToNode, createtransition, documentToXmlStream and
 * translateXML in that order. They catch exceptions, print them and return null. The only shared
 * state is the cached stylesheet bytes and the JVM-wide parser factory property set when the class
 * loads.
 */
package com.fenrivan.workflow.svg;

import com.fenrivan.workflow.IOStream;
import com.fenrivan.workflow.WFUtil;
import com.fenrivan.workflow.api.ExecutionService;
import com.fenrivan.workflow.api.ProcessDefinition;
import com.fenrivan.workflow.api.ProcessInstance;
import com.fenrivan.workflow.api.history.HistoryProcessInstance;
import com.fenrivan.workflow.pvm.internal.model.ExecutionImpl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.lang.StringUtils;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * All members are static and share the stylesheet cache below.
 */
public class SVGHelper {

	/**
	 * Monitor for the lazy stylesheet load in getXslByte; the zero-length array serves only as an
	 * object to synchronize on.
	 */
	private static transient byte[] lock = new byte[0];

	private static final String BUILDERFACTORY = "javax.xml.parsers.DocumentBuilderFactory";
	private static final String DEFAULTFACTORY = "org.apache.xerces.jaxp.DocumentBuilderFactoryImpl";

	static {
		// Sets the JVM-wide system property that DocumentBuilderFactory.newInstance consults, so
		// once this class has loaded, every caller in the process gets the Xerces factory, not
		// only this class.
		System.setProperty(BUILDERFACTORY, DEFAULTFACTORY);
	}

	/**
	 * Cached stylesheet bytes, volatile so the double-checked read in getXslByte sees a fully
	 * assigned array from another thread. It stays null while loading fails, so each later call
	 * tries again.
	 */
	private static volatile byte[] XSL_BYTE = null;

	/**
	 * Loads the stylesheet from the classpath at most once on success, using double-checked
	 * locking on lock; the unsynchronized first check keeps later calls from taking the lock.
	 */
	public static byte[] getXslByte() {
		if (XSL_BYTE == null) {
			synchronized (lock) {
				// Second check inside the lock: another thread may have loaded the bytes while
				// this one waited.
				if (XSL_BYTE == null) {
					InputStream xslInputStream = null;
					try {
						xslInputStream = SVGHelper.class
								.getResourceAsStream("/com/fenrivan/workflow/servlet/svg.xsl");
						XSL_BYTE = IOStream.getStreamBytes(xslInputStream);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						IOStream.close(xslInputStream);
					}
				}
			}
		}
		return XSL_BYTE;
	}

	/**
	 * 流程定义图示转化
	 * 
	 * @param processDefinitionId
	 *            流程定义ID
	 * @param contextpath
	 *            上下文路径
	 * @return 流程图svg
	 * @throws Exception
	 */
	public static final byte[] process2SVGByPdid(String processDefinitionId,
			String contextpath) throws Exception {
		ByteArrayOutputStream baos = null;
		ByteArrayInputStream bais = null;
		ByteArrayInputStream xslByteStream = null;
		// A single empty name, because a definition has no running activities. setState still
		// marks any element whose name attribute is absent or empty, since getAttribute returns an
		// empty string for those.
		String[] currentNodes = new String[] { "" };
		// Empty, so createtransition marks no transition as selected.
		String executedTransitions = "";
		Document document = null;
		InputStream is = null;
		try {

			// If the definition is null, pd.getValue() throws inside the inner try, which is
			// printed and leaves document null; domToNode then throws on the null document and the
			// outer catch returns null.
			ProcessDefinition pd = WFUtil.getRepositoryService()
					.findProcessDefinitionById(processDefinitionId);
			try {
				is = new ByteArrayInputStream(pd.getValue());
				document = xmlStreamToDocument(is);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IOStream.close(is);
			}
			// domToNode rewrites the document in place and returns the same object.
			document = domToNode(document, currentNodes, contextpath);
			// domToNode never renames transition elements, so running it first does not change
			// which elements createtransition finds.
			createtransition(document, executedTransitions);
			// The DOM is serialized back to bytes because translateXML takes streams, not a DOM.
			baos = documentToXmlStream(document, "UTF-8");
			bais = new ByteArrayInputStream(baos.toByteArray());

			// Each call wraps the cached array in its own stream; ByteArrayInputStream reads the
			// array without copying it, so the same bytes serve every call and thread.
			xslByteStream = new ByteArrayInputStream(getXslByte());

			byte[] result = translateXML(bais, xslByteStream);
			document = null;
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			IOStream.close(baos);
			IOStream.close(bais);
			IOStream.close(xslByteStream);
		}
	}

	/**
	 * 流程定义图示转化
	 * 
	 * @param processDefinitionKey
	 *            流程定义标识
	 * @param contextpath
	 *            上下文路径
	 * @return 流程图svg
	 * @throws Exception
	 */
	public static final byte[] process2SVGByKey(String processDefinitionKey,
			String contextpath) throws Exception {
		ByteArrayOutputStream baos = null;
		ByteArrayInputStream bais = null;
		ByteArrayInputStream xslByteStream = null;
		String[] currentNodes = new String[] { "" };
		String executedTransitions = "";
		Document document = null;
		InputStream is = null;
		try {

			ProcessDefinition pd = WFUtil.getRepositoryService()
					.findLatestProcessDefinition(processDefinitionKey);
			// Unlike the lookup by id, a missing definition for the key returns null here before
			// any parsing.
			if (pd == null)
				return null;
			try {
				is = new ByteArrayInputStream(pd.getValue());
				document = xmlStreamToDocument(is);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IOStream.close(is);
			}
			document = domToNode(document, currentNodes, contextpath);
			createtransition(document, executedTransitions);
			baos = documentToXmlStream(document, "UTF-8");
			bais = new ByteArrayInputStream(baos.toByteArray());

			xslByteStream = new ByteArrayInputStream(getXslByte());

			byte[] result = translateXML(bais, xslByteStream);
			document = null;
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			IOStream.close(baos);
			IOStream.close(bais);
			IOStream.close(xslByteStream);
		}
	}

	/**
	 * 流程图转化
	 * 
	 * @param processInstanceId
	 *            流程实例id
	 * @param contextpath
	 *            上下文路径
	 * @return 流程图svg
	 * @throws Exception
	 */
	public static final byte[] process2SVG(String processInstanceId,
			String contextpath) throws Exception {
		ByteArrayOutputStream baos = null;
		ByteArrayInputStream bais = null;
		ByteArrayInputStream xslByteStream = null;
		String processDefinitionId = null;
		String[] currentNodes = null;
		String executedTransitions = null;
		String appId = null;

		Document document = null;
		try {
			ExecutionService executionService = WFUtil.getExecutionService();
			// Running executions are queried first; page(0, 1) limits the query to one row before
			// uniqueResult.
			ProcessInstance processInstance = executionService
					.createProcessInstanceQuery()
					.processInstanceId(processInstanceId).page(0, 1)
					.uniqueResult();
			if (processInstance != null) {
				// The cast relies on the query returning ExecutionImpl, whose accessors supply the
				// active activity names, executed transitions and app id.
				ExecutionImpl execution = (ExecutionImpl) processInstance;
				// Every active activity name becomes a current node, so parallel branches are all
				// marked.
				currentNodes = execution.findActiveActivityNames().toArray(
						new String[] {});
				executedTransitions = execution.getTransitions();
				processDefinitionId = execution.getProcessDefinitionId();
				appId = execution.getAppId();
			} else {// 从历史总获取
				// For a finished instance, the end activity is the only node marked; an empty end
				// activity name falls back to the single empty entry.
				HistoryProcessInstance historyProcessInstance = WFUtil
						.getHistoryService().createHistoryProcessInstanceQuery()
						.processInstanceId(processInstanceId).uniqueResult();
				if (historyProcessInstance != null) {
					processDefinitionId = historyProcessInstance
							.getProcessDefinitionId();
					String endActivity = historyProcessInstance
							.getEndActivityName();
					if (StringUtils.isEmpty(endActivity)) {
						currentNodes = new String[] { "" };
					} else {
						currentNodes = new String[] { endActivity };
					}
					executedTransitions = historyProcessInstance
							.getTransitions();
					appId = historyProcessInstance.getAppId();
				}
			}

			// Reached when neither query found the instance or the running execution had no
			// definition id. The row map from getProcessInstanceFromQuery then overrides every
			// value gathered so far, keyed by the column names shown.
			if (processDefinitionId == null) {
				Map map = executionService
						.getProcessInstanceFromQuery(processInstanceId);
				processDefinitionId = (String) map.get("PROCDEFID_");
				executedTransitions = (String) map.get("TRANSITIONS_");
				String endActivity = (String) map.get("ENDACTIVITY_");
				appId = (String) map.get("APP_ID_");
				if (StringUtils.isEmpty(endActivity)) {
					currentNodes = new String[] { "" };
				} else {
					currentNodes = new String[] { endActivity };
				}
			}

			// A missing transition record becomes an empty string, so no transition is marked.
			if (executedTransitions == null) {
				executedTransitions = "";
			}
			ProcessDefinition pd = WFUtil.getRepositoryService()
					.findProcessDefinitionById(processDefinitionId);
			InputStream is = null;
			try {
				is = new ByteArrayInputStream(pd.getValue());
				document = xmlStreamToDocument(is);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				IOStream.close(is);
			}
			// The five-argument overload also stamps instanceId and appId on every rewritten node
			// for the stylesheet to use.
			document = domToNode(document, currentNodes, contextpath,
					processInstanceId, appId);
			createtransition(document, executedTransitions);
			baos = documentToXmlStream(document, "UTF-8");
			bais = new ByteArrayInputStream(baos.toByteArray());

			xslByteStream = new ByteArrayInputStream(getXslByte());

			byte[] result = translateXML(bais, xslByteStream);
			document = null;
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			IOStream.close(baos);
			IOStream.close(bais);
			IOStream.close(xslByteStream);
		}
	}

	/**
	 * Returns null for a null stream. The factory comes from the system property set in the static
	 * block and is non-validating and, by default, not namespace aware, so xmlns stays an ordinary
	 * attribute. setFeature throws ParserConfigurationException if the factory cannot support a
	 * feature.
	 */
	public static Document xmlStreamToDocument(InputStream is)
			throws SAXException, ParserConfigurationException, IOException {
		if (is == null)
			return null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		return factory.newDocumentBuilder().parse(is);
	}

	/**
	 * Returns null for a null document. Only the document element is serialized, indented by two
	 * spaces and in the given encoding when one is passed. The returned stream stays open, and the
	 * entry points close it in their finally blocks.
	 */
	public static ByteArrayOutputStream documentToXmlStream(Document document,
			String encoding) throws IOException {
		if (document == null)
			return null;
		ByteArrayOutputStream os = new ByteArrayOutputStream();

		OutputFormat format = new OutputFormat(document);
		format.setIndent(2);
		if (encoding != null) {
			format.setEncoding(encoding);
		}
		XMLSerializer serializer = new XMLSerializer(os, format);
		serializer.asDOMSerializer();
		serializer.serialize(document.getDocumentElement());
		return os;
	}

	/**
	 * Compiles the stylesheet into Templates on every call and applies it to the XML stream. Any
	 * exception is printed and null is returned. The input streams are not closed here; the
	 * callers close them.
	 */
	public static final byte[] translateXML(InputStream xml, InputStream xsl)
			throws TransformerConfigurationException, TransformerException {
		ByteArrayOutputStream baos = null;
		byte[] result = null;
		try {
			baos = new ByteArrayOutputStream();
			TransformerFactory tf = TransformerFactory.newInstance();
			Source xmlSource = new StreamSource(xml);
			Source xslSource = new StreamSource(xsl);
			Templates template = tf.newTemplates(xslSource);
			Transformer transformer = template.newTransformer();

			transformer.transform(xmlSource, new StreamResult(baos));
			result = baos.toByteArray();

			xmlSource = null;
			xslSource = null;
			template = null;
			transformer = null;
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		} finally {
			IOStream.close(baos);
		}
		return result;
	}

	/**
	 * Builds an empty document and appends a root element of the given name when that name is
	 * non-null. A builder failure is swallowed and leaves document null.
	 */
	public static Document creatXmlDocument(String rootElementName) {
		Document document = null;
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(true);
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.newDocument(); // Create from whole cloth
		} catch (Exception e) {

		}
		if (rootElementName != null) {
			Element rootElement = document.createElement(rootElementName);
			document.appendChild(rootElement);
		}

		if (document == null)
			return null;
		return document;
	}

	/**
	 * Turns every element of the listed kinds into one named node. setState copies its g position
	 * into x, y and a fixed size and marks it when its name is in taskNames; type records its
	 * original kind, and contextpath is added. Each getElementsByTagName list is live, and a
	 * renamed element drops out of it, so the loop reads item(0) with a count taken beforehand.
	 * For example, with three task elements, total is 3; after the first is renamed the list holds
	 * two, item(0) is the next task, and three passes cover all of them.
	 */
	public static Document domToNode(Document dom, String[] taskNames,
			String contextpath) {
		int total = 0;
		// Because the parser is not namespace aware, xmlns is a plain attribute here; removing it
		// leaves that element in the serialized copy without its default namespace declaration.
		NodeList processElement = dom.getElementsByTagName("process");
		total = processElement.getLength();
		for (int i = 0; i < total; i++) {
			Element node = (Element) processElement.item(0);
			node.removeAttribute("xmlns");
		}
		NodeList startElement = dom.getElementsByTagName("start");
		total = startElement.getLength();
		for (int i = 0; i < total; i++) {
			Element node = (Element) startElement.item(0);
			setState(node, taskNames);
			node.setAttribute("type", "start");
			node.setAttribute("contextpath", contextpath);
			// Attributes are set before the rename because renameNode may return a replacement
			// node rather than renaming this one in place, and the return value is not used.
			dom.renameNode(node, "", "node");
		}
		NodeList taskElement = dom.getElementsByTagName("task");
		total = taskElement.getLength();
		for (int i = 0; i < total; i++) {
			Element node = (Element) taskElement.item(0);
			setState(node, taskNames);
			node.setAttribute("type", "task");
			node.setAttribute("contextpath", contextpath);
			// Tasks are renamed with the loop index as namespace URI, where every other kind
			// passes an empty string.
			dom.renameNode(node, i + "", "node");
		}
		NodeList signtaskElement = dom.getElementsByTagName("signtask");
		total = signtaskElement.getLength();
		for (int i = 0; i < total; i++) {
			Element node = (Element) signtaskElement.item(0);
			setState(node, taskNames);
			node.setAttribute("type", "signtask");
			node.setAttribute("contextpath", contextpath);
			dom.renameNode(node, "", "node");
		}
		NodeList decisionElement = dom.getElementsByTagName("decision");
		total = decisionElement.getLength();
		for (int i = 0; i < total; i++) {
			Element node = (Element) decisionElement.item(0);
			setState(node, taskNames);
			node.setAttribute("type", "decision");
			node.setAttribute("contextpath", contextpath);
			dom.renameNode(node, "", "node");
		}
		NodeList foreachElement = dom.getElementsByTagName("foreach");
		total = foreachElement.getLength();
		for (int i = 0; i < total; i++) {
			Element node = (Element) foreachElement.item(0);
			setState(node, taskNames);
			node.setAttribute("type", "foreach");
			node.setAttribute("contextpath", contextpath);
			dom.renameNode(node, "", "node");
		}
		NodeList joinElement = dom.getElementsByTagName("join");
		total = joinElement.getLength();
		for (int i = 0; i < total; i++) {
			Element node = (Element) joinElement.item(0);
			setState(node, taskNames);
			node.setAttribute("type", "join");
			node.setAttribute("contextpath", contextpath);
			dom.renameNode(node, "", "node");
		}
		NodeList forkElement = dom.getElementsByTagName("fork");
		total = forkElement.getLength();
		for (int i = 0; i < total; i++) {
			Element node = (Element) forkElement.item(0);
			setState(node, taskNames);
			node.setAttribute("type", "fork");
			node.setAttribute("contextpath", contextpath);
			dom.renameNode(node, "", "node");
		}
		NodeList subprocessElement = dom.getElementsByTagName("sub-process");
		total = subprocessElement.getLength();
		for (int i = 0; i < total; i++) {
			Element node = (Element) subprocessElement.item(0);
			setState(node, taskNames);
			node.setAttribute("type", "sub-process");
			node.setAttribute("contextpath", contextpath);
			dom.renameNode(node, "", "node");
		}
		// Each kind has its own pass, so a document without some kind gets a count of zero and
		// skips that loop.
		NodeList endElement = dom.getElementsByTagName("end");
		total = endElement.getLength();
		for (int i = 0; i < total; i++) {
			Element node = (Element) endElement.item(0);
			setState(node, taskNames);
			node.setAttribute("type", "end");
			node.setAttribute("contextpath", contextpath);
			dom.renameNode(node, "", "node");
		}

		return dom;

	}

	/**
	 * Same rewriting, in the same order of kinds and with the same live-list handling, as the
	 * three-argument overload, but each node also gets instanceId and appId attributes.
	 */
	public static Document domToNode(Document dom, String[] taskNames,
			String contextpath, String instanceId, String appId) {
		int total = 0;
		NodeList processElement = dom.getElementsByTagName("process");
		total = processElement.getLength();
		for (int i = 0; i < total; i++) {
			Element node = (Element) processElement.item(0);
			node.removeAttribute("xmlns");
		}
		NodeList startElement = dom.getElementsByTagName("start");
		total = startElement.getLength();
		for (int i = 0; i < total; i++) {
			Element node = (Element) startElement.item(0);
			setState(node, taskNames);
			node.setAttribute("type", "start");
			node.setAttribute("contextpath", contextpath);
			node.setAttribute("instanceId", instanceId);
			node.setAttribute("appId", appId);
			dom.renameNode(node, "", "node");
		}
		NodeList taskElement = dom.getElementsByTagName("task");
		total = taskElement.getLength();
		for (int i = 0; i < total; i++) {
			Element node = (Element) taskElement.item(0);
			setState(node, taskNames);
			node.setAttribute("type", "task");
			node.setAttribute("contextpath", contextpath);
			node.setAttribute("instanceId", instanceId);
			node.setAttribute("appId", appId);
			dom.renameNode(node, i + "", "node");
		}
		NodeList signtaskElement = dom.getElementsByTagName("signtask");
		total = signtaskElement.getLength();
		for (int i = 0; i < total; i++) {
			Element node = (Element) signtaskElement.item(0);
			setState(node, taskNames);
			node.setAttribute("type", "signtask");
			node.setAttribute("contextpath", contextpath);
			node.setAttribute("instanceId", instanceId);
			node.setAttribute("appId", appId);
			dom.renameNode(node, "", "node");
		}
		NodeList decisionElement = dom.getElementsByTagName("decision");
		total = decisionElement.getLength();
		for (int i = 0; i < total; i++) {
			Element node = (Element) decisionElement.item(0);
			setState(node, taskNames);
			node.setAttribute("type", "decision");
			node.setAttribute("contextpath", contextpath);
			node.setAttribute("instanceId", instanceId);
			node.setAttribute("appId", appId);
			dom.renameNode(node, "", "node");
		}
		NodeList foreachElement = dom.getElementsByTagName("foreach");
		total = foreachElement.getLength();
		for (int i = 0; i < total; i++) {
			Element node = (Element) foreachElement.item(0);
			setState(node, taskNames);
			node.setAttribute("type", "foreach");
			node.setAttribute("contextpath", contextpath);
			node.setAttribute("instanceId", instanceId);
			node.setAttribute("appId", appId);
			dom.renameNode(node, "", "node");
		}
		NodeList joinElement = dom.getElementsByTagName("join");
		total = joinElement.getLength();
		for (int i = 0; i < total; i++) {
			Element node = (Element) joinElement.item(0);
			setState(node, taskNames);
			node.setAttribute("type", "join");
			node.setAttribute("contextpath", contextpath);
			node.setAttribute("instanceId", instanceId);
			node.setAttribute("appId", appId);
			dom.renameNode(node, "", "node");
		}
		NodeList forkElement = dom.getElementsByTagName("fork");
		total = forkElement.getLength();
		for (int i = 0; i < total; i++) {
			Element node = (Element) forkElement.item(0);
			setState(node, taskNames);
			node.setAttribute("type", "fork");
			node.setAttribute("contextpath", contextpath);
			node.setAttribute("instanceId", instanceId);
			node.setAttribute("appId", appId);
			dom.renameNode(node, "", "node");
		}
		NodeList subprocessElement = dom.getElementsByTagName("sub-process");
		total = subprocessElement.getLength();
		for (int i = 0; i < total; i++) {
			Element node = (Element) subprocessElement.item(0);
			setState(node, taskNames);
			node.setAttribute("type", "sub-process");
			node.setAttribute("contextpath", contextpath);
			node.setAttribute("instanceId", instanceId);
			node.setAttribute("appId", appId);
			dom.renameNode(node, "", "node");
		}
		NodeList endElement = dom.getElementsByTagName("end");
		total = endElement.getLength();
		for (int i = 0; i < total; i++) {
			Element node = (Element) endElement.item(0);
			setState(node, taskNames);
			node.setAttribute("type", "end");
			node.setAttribute("contextpath", contextpath);
			node.setAttribute("instanceId", instanceId);
			node.setAttribute("appId", appId);
			dom.renameNode(node, "", "node");
		}
		return dom;
	}

	/**
	 * Copies the first two comma-separated values of g into x and y with a fixed 32 by 32 size and
	 * ignores any further values: for g="100,40,48,48" the node gets x=100, y=40, width=32,
	 * height=32. StringUtils.split drops empty tokens, so a g holding only one value makes xy[1]
	 * throw, and that exception reaches the entry point's catch.
	 */
	public static void setState(Element node, String[] taskNames) {
		String point = node.getAttribute("g");
		if (point != null && !"".equals(point)) {
			String[] xy = StringUtils.split(point, ",");
			node.setAttribute("x", xy[0]);
			node.setAttribute("y", xy[1]);
			node.setAttribute("width", "32");
			node.setAttribute("height", "32");
		}
		// A missing name reads as an empty string and so matches an empty entry in taskNames. Any
		// match sets state to 0, and duplicate names just set it again.
		String nodeName = node.getAttribute("name");
		int length = taskNames.length;
		for (int i = 0; i < length; i++) {
			if (nodeName.equals(taskNames[i])) {
				node.setAttribute("state", "0");
			}
		}
	}

	/**
	 * Adds a point child for each coordinate pair in a transition's g attribute. A part after a
	 * colon sets the label's x and y, and selected=0 is set when the id occurs in
	 * executedTransitions. Transitions are never renamed, so unlike domToNode this loop indexes
	 * the live list by i, and appending point children does not change its length.
	 */
	public static void createtransition(Document dom,
			String executedTransitions) {
		NodeList transitions = dom.getElementsByTagName("transition");
		Element transition = null;
		String pointString = null;
		String id = null;
		int index = 0;
		for (int i = 0; i < transitions.getLength(); i++) {
			transition = (Element) transitions.item(i);
			pointString = transition.getAttribute("g");
			id = transition.getAttribute("id");
			// "g" holds the bend points, optionally followed by ':' and the label position
			String pointStartAndEnd = pointString;
			String pointLabel = "";
			// The index > 0 test means a colon at position 0 is not taken as the separator, so the
			// whole string stays as points.
			index = pointString.indexOf(":");
			if (index > 0) {
				pointStartAndEnd = pointString.substring(0, index);
				pointLabel = pointString.substring(index + 1);
			}
			// For g="{10,20},{30,40}:5,6" the tokens are {10, 20}, {30, 40}, so points (10,20) and
			// (30,40) are appended and the label gets x=5, y=6. An odd token count leaves the last
			// token unused, and an empty g adds no points.
			String[] points = StringUtils.split(pointStartAndEnd, ",");
			for (int j = 0; j < points.length - 1; j += 2) {
				Element point = dom.createElement("point");
				point.setAttribute("x", points[j].replace("{", ""));
				point.setAttribute("y", points[j + 1].replace("}", ""));
				transition.appendChild(point);
			}
			if (pointLabel.length() > 0) {
				String[] ls = StringUtils.split(pointLabel, ",");
				// A label part with fewer than two values is skipped rather than read out of
				// range.
				if (ls.length >= 2) {
					String lx = ls[0].replace("{", "");
					String ly = ls[1].replace("}", "");
					transition.setAttribute("x", lx);
					transition.setAttribute("y", ly);
				}
			}

			// This is a substring test on the joined transition string, so an id that is contained
			// in a longer executed id also counts as selected. An empty string or id marks nothing.
			if (StringUtils.isNotEmpty(executedTransitions) && StringUtils.isNotEmpty(id)
					&& executedTransitions.indexOf(id) >= 0) {
				transition.setAttribute("selected", "0");
			}
		}
	}
}
