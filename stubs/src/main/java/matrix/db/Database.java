// Stand-in for the PLM database server: one in-memory store for the whole process, which keeps the
// business objects, relationships, semantic relations and files that are written, and answers the
// selects of QueryParams and RelationshipQueryParams from what it keeps.
package matrix.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import matrix.util.MatrixException;
import matrix.util.StringList;

/**
 * Holds objects by physical id and relationships in the order they were made, and builds each
 * query row only from the selects that selectObject and selectRelationship match. Any other
 * select, such as an object's name, adds nothing to the row, whereas a database server answers any
 * valid select expression.
 */
public final class Database
{
    private static final String SELECT_FULLNAME = "execute[emxPerson -method getFullName 'owner']";
    private static final String SR_ROLES = "paths[SemanticRelation].path.attribute[RoleSemantics].value";
    private static final String SR_TARGETS = "paths[SemanticRelation].path.element[0].physicalid";
    private static final Pattern ATTRIBUTE = Pattern.compile("attribute\\[(.+)\\]");

    private static final Database INSTANCE = new Database();

    private record SemanticRelation(String roleSemantics, String targetId) {}
    private record StoredFile(String format, String fileName, String content, String store) {}

    private static final class StoredObject
    {
        String id, type, name, owner, policy;
        Map<String, String> attributes = new LinkedHashMap<>();
        java.util.List<SemanticRelation> semanticRelations = new ArrayList<>();
        java.util.List<StoredFile> files = new ArrayList<>();
    }

    private record StoredRelationship(String id, String type, String fromId, String toId, Map<String, String> attributes) {}

    private final Map<String, StoredObject> _objects = new HashMap<>();
    private final Map<String, StoredRelationship> _relationships = new LinkedHashMap<>();

    private Database() {}

    public static Database get()
    {
        return INSTANCE;
    }

    private static String newPhysicalId()
    {
        return UUID.randomUUID().toString().replace("-", "").toUpperCase();
    }

    private static Map<String, String> copyValues(Map<String, String> attributes)
    {
        Map<String, String> copy = new LinkedHashMap<>();
        attributes.forEach((key, value) -> copy.put(key, value == null ? "" : value));
        return copy;
    }

    private StoredObject object(String id) throws MatrixException
    {
        StoredObject object = id == null ? null : _objects.get(id);
        if (object == null) {
            throw new MatrixException("Business object '" + id + "' does not exist");
        }
        return object;
    }

    public synchronized String createObject(String type, String name, String owner, String policy, Map<String, String> attributes)
    {
        StoredObject object = new StoredObject();
        object.id = newPhysicalId();
        object.type = type;
        object.name = name;
        object.owner = owner;
        object.policy = policy;
        object.attributes = copyValues(attributes);
        _objects.put(object.id, object);
        return object.id;
    }

    public synchronized String connect(String type, String fromId, String toId, Map<String, String> attributes) throws MatrixException
    {
        object(fromId);
        object(toId);
        StoredRelationship relationship = new StoredRelationship(newPhysicalId(), type, fromId, toId, copyValues(attributes));
        _relationships.put(relationship.id(), relationship);
        return relationship.id();
    }

    public synchronized boolean exists(String id)
    {
        return id != null && _objects.containsKey(id);
    }

    public synchronized boolean isNameUsed(String name)
    {
        return _objects.values().stream().anyMatch(object -> name.equals(object.name));
    }

    public synchronized void addSemanticRelation(String ownerId, String roleSemantics, String targetId) throws MatrixException
    {
        StoredObject owner = object(ownerId);
        object(targetId);
        owner.semanticRelations.add(new SemanticRelation(roleSemantics, targetId));
    }

    public synchronized void removeSemanticRelations(String ownerId, String roleSemantics) throws MatrixException
    {
        object(ownerId).semanticRelations.removeIf(relation -> relation.roleSemantics().equals(roleSemantics));
    }

    public synchronized void putFile(String id, String format, String fileName, String content, String store) throws MatrixException
    {
        StoredObject object = object(id);
        object.files.removeIf(file -> file.fileName().equals(fileName));
        object.files.add(new StoredFile(format, fileName, content, store));
    }

    public synchronized String getFileStore(String id, String format, String fileName)
    {
        StoredObject object = _objects.get(id);
        if (object == null) {
            return null;
        }
        return object.files.stream()
                .filter(file -> file.format().equals(format) && file.fileName().equals(fileName))
                .map(StoredFile::store).findFirst().orElse(null);
    }

    /** One row of select values for each id that the store holds, as business objects or as relationships. */
    synchronized java.util.List<Map<String, StringList>> select(StringList ids, StringList selects, boolean relationships)
    {
        java.util.List<Map<String, StringList>> rows = new ArrayList<>();
        for (String id : ids) {
            if (relationships ? _relationships.containsKey(id) : _objects.containsKey(id)) {
                Map<String, StringList> row = new LinkedHashMap<>();
                for (String select : selects) {
                    if (relationships) {
                        selectRelationship(_relationships.get(id), select, row);
                    } else {
                        selectObject(_objects.get(id), select, "", row);
                    }
                }
                rows.add(row);
            }
        }
        return rows;
    }

    private static void add(Map<String, StringList> row, String key, String value)
    {
        if (value != null) {
            row.computeIfAbsent(key, k -> new StringList()).add(value);
        }
    }

    private void selectRelationship(StoredRelationship relationship, String select, Map<String, StringList> row)
    {
        // For a relationship, only selects that begin with to. give values here. Its own type or
        // attributes give none, though a database server would answer them.
        if (select.startsWith("to.")) {
            selectObject(_objects.get(relationship.toId()), select.substring(3), "to.", row);
        }
    }

    private void selectObject(StoredObject object, String select, String prefix, Map<String, StringList> row)
    {
        String key = prefix + select;
        switch (select) {
            case "physicalid" -> add(row, key, object.id);
            case "type" -> add(row, key, object.type);
            // no person records are kept: the full name of the owner is its name
            case "owner", SELECT_FULLNAME -> add(row, key, object.owner);
            case "from.physicalid" -> _relationships.values().stream()
                    .filter(relationship -> relationship.fromId().equals(object.id))
                    .forEach(relationship -> add(row, prefix + "from[" + relationship.type() + "].physicalid", relationship.id()));
            case SR_ROLES -> object.semanticRelations.forEach(relation -> add(row, key, relation.roleSemantics()));
            case SR_TARGETS -> object.semanticRelations.forEach(relation -> add(row, key, relation.targetId()));
            case "format.hasfile" -> add(row, key, object.files.isEmpty() ? "FALSE" : "TRUE");
            case "format.file.name" -> object.files.forEach(file -> add(row, key, file.fileName()));
            case "format.file.format" -> object.files.forEach(file -> add(row, key, file.format()));
            default -> {
                Matcher attribute = ATTRIBUTE.matcher(select);
                if (attribute.matches()) {
                    add(row, key, object.attributes.get(attribute.group(1)));
                }
            }
        }
    }
}
