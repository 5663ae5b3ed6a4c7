/*
 * Stand-in for a Siebel EAI server's HTTP interface (a Siebel server cannot be had here).
 * Written only from what this project's Siebel adapter sends and reads (SiebelConnection,
 * SiebelInteractionEngine, SiebelXMLHelper), not from Siebel's code or documents.
 * It answers, on 127.0.0.1 and a free port:
 * - SWEExtCmd=ExecuteLogin with its user name and password: 200 and a session cookie,
 *   else an error status with Siebel-Error-Symbol-1 / Siebel-Error-Message-1 headers;
 * - SWEExtCmd=Logoff: ends the session of the cookie;
 * - SWEExtCmd=Execute (in the query, the SiebelMessage XML in the body) in a valid session:
 *   applies the records of the integration object to records kept in memory, each by its
 *   operation attribute (insert, update, upsert, delete, query; records are keyed by their
 *   Id field, given one on insert when they have none), and answers a SiebelMessage with
 *   the records inserted, updated, deleted or found. A failing record fails the whole message.
 * Used by the tests; for a run: java com.evlavel.stubs.siebel.SiebelEAIServer user password
 */
package com.evlavel.stubs.siebel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class SiebelEAIServer {

  private static final String SESSION_COOKIE = "_sn";
  private static final String ID = "Id";

  private final String userName;
  private final String password;
  private HttpServer server;
  private final Map<String, String> sessions = new HashMap<>();
  private int loginCount = 0;
  private int nextId = 1;
  /** integration object name -> component name -> records (field name -> value) */
  private Map<String, Map<String, List<Map<String, String>>>> objects = new HashMap<>();

  public SiebelEAIServer(String userName, String password) {
    this.userName = userName;
    this.password = password;
  }

  public synchronized void start() throws IOException {
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  public synchronized void stop() {
    server.stop(0);
  }

  /** the server URL setting of the adapter */
  public String getUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/eai/start.swe";
  }

  public synchronized int getLoginCount() {
    return loginCount;
  }

  public synchronized int getOpenSessionCount() {
    return sessions.size();
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    try {
      byte[] body = exchange.getRequestBody().readAllBytes();
      String query = exchange.getRequestURI().getRawQuery();
      Map<String, String> params = parseForm(query);
      byte[] payload = null;
      if (params.containsKey("SWEExtCmd")) {
        payload = body;
      } else {
        params = parseForm(new String(body, StandardCharsets.UTF_8));
      }
      String cmd = params.get("SWEExtCmd");
      String session = sessionOf(exchange);
      if ("ExecuteLogin".equals(cmd)) {
        if (userName.equals(params.get("UserName")) && password.equals(params.get("Password"))) {
          String id = UUID.randomUUID().toString();
          String source = params.get("SWEExtSource");
          sessions.put(id, source == null ? "" : source);
          loginCount++;
          exchange.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/");
          send(exchange, 200, new byte[0]);
        } else {
          error(exchange, 401, "LOGIN_FAILED", "Login failed for user '" + params.get("UserName") + "': wrong user name or password");
        }
      } else if ("Logoff".equals(cmd)) {
        if (session != null && sessions.remove(session) != null) {
          send(exchange, 200, new byte[0]);
        } else {
          error(exchange, 401, "NO_SESSION", "Logoff without a valid session");
        }
      } else if ("Execute".equals(cmd)) {
        if (session == null || !sessions.containsKey(session)) {
          error(exchange, 401, "NO_SESSION", "Execute without a valid session");
        } else {
          send(exchange, 200, execute(payload));
        }
      } else {
        error(exchange, 400, "UNKNOWN_COMMAND", "Unknown command: " + cmd);
      }
    } catch (RequestException re) {
      error(exchange, 500, re.symbol, re.getMessage());
    } catch (Exception e) {
      error(exchange, 500, "SERVER_ERROR", String.valueOf(e));
    }
  }

  /** apply the records of a SiebelMessage and answer a SiebelMessage with the results */
  private byte[] execute(byte[] payload) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    Document request;
    try {
      request = factory.newDocumentBuilder().parse(new ByteArrayInputStream(payload));
    } catch (Exception e) {
      throw new RequestException("BAD_MESSAGE", "Not a well-formed SiebelMessage: " + e.getMessage());
    }
    Element message = request.getDocumentElement();
    String objectName = message.getAttribute("IntObjectName");
    if (!"SiebelMessage".equals(message.getTagName()) || objectName.isEmpty()) {
      throw new RequestException("BAD_MESSAGE", "Expected a SiebelMessage with an IntObjectName, got <" + message.getTagName() + ">");
    }
    Map<String, Map<String, List<Map<String, String>>>> work = copy(objects);
    Map<String, List<Map<String, String>>> components = work.computeIfAbsent(objectName, k -> new HashMap<>());

    Document answer = factory.newDocumentBuilder().newDocument();
    Element answerMessage = answer.createElement("SiebelMessage");
    NamedNodeMap attributes = message.getAttributes();
    for (int i = 0; i < attributes.getLength(); i++) {
      answerMessage.setAttribute(attributes.item(i).getNodeName(), attributes.item(i).getNodeValue());
    }
    answer.appendChild(answerMessage);
    for (Element list : children(message)) {
      Element answerList = answer.createElement(list.getTagName());
      answerMessage.appendChild(answerList);
      for (Element record : children(list)) {
        List<Map<String, String>> stored = components.computeIfAbsent(record.getTagName(), k -> new ArrayList<>());
        for (Map<String, String> result : apply(stored, record)) {
          Element answerRecord = answer.createElement(record.getTagName());
          for (Map.Entry<String, String> field : result.entrySet()) {
            Element answerField = answer.createElement(field.getKey());
            answerField.setTextContent(field.getValue());
            answerRecord.appendChild(answerField);
          }
          answerList.appendChild(answerRecord);
        }
      }
    }
    objects = work;
    Transformer transformer = TransformerFactory.newInstance().newTransformer();
    transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    transformer.transform(new DOMSource(answer), new StreamResult(out));
    return out.toByteArray();
  }

  private List<Map<String, String>> apply(List<Map<String, String>> stored, Element record) throws RequestException {
    String operation = record.getAttribute("operation");
    Map<String, String> fields = new LinkedHashMap<>();
    for (Element field : children(record)) {
      fields.put(field.getTagName(), field.getTextContent());
    }
    String id = fields.get(ID);
    Map<String, String> existing = null;
    for (Map<String, String> candidate : stored) {
      if (id != null && id.equals(candidate.get(ID))) {
        existing = candidate;
      }
    }
    List<Map<String, String>> results = new ArrayList<>();
    if ("upsert".equals(operation)) {
      operation = existing == null ? "insert" : "update";
    }
    switch (operation) {
      case "insert":
        if (existing != null) {
          throw new RequestException("DUPLICATE_RECORD", record.getTagName() + " with Id '" + id + "' exists already");
        }
        Map<String, String> inserted = new LinkedHashMap<>();
        inserted.put(ID, id != null ? id : "1-" + nextId++);
        inserted.putAll(fields);
        stored.add(inserted);
        results.add(inserted);
        break;
      case "update":
      case "delete":
        if (existing == null) {
          throw new RequestException("NO_SUCH_RECORD", "No " + record.getTagName() + " with Id '" + id + "' to " + operation);
        }
        if (operation.equals("update")) {
          existing.putAll(fields);
        } else {
          stored.remove(existing);
        }
        results.add(existing);
        break;
      case "query":
        for (Map<String, String> candidate : stored) {
          boolean match = true;
          for (Map.Entry<String, String> field : fields.entrySet()) {
            if (!field.getValue().isEmpty() && !field.getValue().equals(candidate.get(field.getKey()))) {
              match = false;
            }
          }
          if (match) {
            results.add(candidate);
          }
        }
        break;
      default:
        throw new RequestException("BAD_OPERATION", "Unknown operation '" + operation + "' on " + record.getTagName());
    }
    return results;
  }

  private static List<Element> children(Element parent) {
    List<Element> children = new ArrayList<>();
    for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
      if (node instanceof Element) {
        children.add((Element) node);
      }
    }
    return children;
  }

  private static Map<String, Map<String, List<Map<String, String>>>> copy(Map<String, Map<String, List<Map<String, String>>>> objects) {
    Map<String, Map<String, List<Map<String, String>>>> copy = new HashMap<>();
    for (Map.Entry<String, Map<String, List<Map<String, String>>>> object : objects.entrySet()) {
      Map<String, List<Map<String, String>>> components = new HashMap<>();
      for (Map.Entry<String, List<Map<String, String>>> component : object.getValue().entrySet()) {
        List<Map<String, String>> records = new ArrayList<>();
        for (Map<String, String> record : component.getValue()) {
          records.add(new LinkedHashMap<>(record));
        }
        components.put(component.getKey(), records);
      }
      copy.put(object.getKey(), components);
    }
    return copy;
  }

  /** the form the adapter sends: name=value pairs joined by '&', as they are */
  private static Map<String, String> parseForm(String form) {
    Map<String, String> params = new HashMap<>();
    if (form != null) {
      for (String pair : form.split("&")) {
        int index = pair.indexOf('=');
        if (index > 0) {
          params.put(pair.substring(0, index), pair.substring(index + 1));
        }
      }
    }
    return params;
  }

  private static String sessionOf(HttpExchange exchange) {
    String cookie = exchange.getRequestHeaders().getFirst("Cookie");
    if (cookie != null) {
      for (String part : cookie.split(";")) {
        part = part.trim();
        if (part.startsWith(SESSION_COOKIE + "=")) {
          return part.substring(SESSION_COOKIE.length() + 1);
        }
      }
    }
    return null;
  }

  private static void error(HttpExchange exchange, int status, String symbol, String text) throws IOException {
    exchange.getResponseHeaders().add("Siebel-Error-Symbol-1", symbol);
    exchange.getResponseHeaders().add("Siebel-Error-Message-1", text);
    send(exchange, status, text.getBytes(StandardCharsets.UTF_8));
  }

  private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(body);
    }
  }

  private static class RequestException extends Exception {
    final String symbol;

    RequestException(String symbol, String message) {
      super(message);
      this.symbol = symbol;
    }
  }

  public static void main(String[] args) throws IOException {
    SiebelEAIServer server = new SiebelEAIServer(args[0], args[1]);
    server.start();
    System.out.println(server.getUrl());
  }
}
