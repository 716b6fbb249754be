/*
 * Builds a PostgreSQL WHERE clause from a map whose keys are [field, operator] arrays, mostly
 * testing paths inside a jsonb column named document. It also gathers the bound parameters in the
 * same order as the ? placeholders. addConditions passes each entry to applyCondition, which picks
 * an operator-specific method, and every clause is added through appendClause, which joins clauses
 * with AND. The object holds state, so one instance serves one query: add the conditions, then
 * read getWhereClause and getParameters. A literal PostgreSQL ? operator is written as ?? so the
 * JDBC driver does not take it for a placeholder.
 */
package com.drarano.dview8.database.base.persistence.postgresdb;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SqlConditionBuilder {

    private static final Logger log = LoggerFactory.getLogger(SqlConditionBuilder.class);
    /**
     * Clauses joined by AND, without the WHERE keyword.
     */
    private final StringBuilder whereBuilder = new StringBuilder();
    /**
     * Bound values in the same order as the placeholders in whereBuilder.
     */
    private final List<Object> parameters = new ArrayList<>();
    /**
     * Decides whether the next clause needs a leading AND and whether getWhereClause returns
     * anything.
     */
    private boolean hasConditions = false;
    /**
     * Regex metacharacters that are escaped before a value goes into a pattern, so "a.b" matches
     * only a literal dot.
     */
    private static final Pattern SPECIAL_CHARS_PATTERN = Pattern.compile("[{}()\\[\\].+*?^$\\\\|]");

    /**
     * A null or empty map leaves the builder unchanged. The key cast and array reads happen before
     * the try, so a key that is not a String array of at least two elements throws out of this
     * method.
     */
    public SqlConditionBuilder addConditions(Map<?, Object> conditions) {
        if (conditions == null || conditions.isEmpty()) {
            return this;
        }

        for (Map.Entry<?, Object> entry : conditions.entrySet()) {
            String[] fieldOp = (String[]) entry.getKey();
            String field = fieldOp[0];
            String operator = fieldOp[1];
            Object value = entry.getValue();

            // Records the parameter count so that a failing condition can be rolled back to it.
            int paramCount = parameters.size();
            try {
                applyCondition(field, operator, value);
            } catch (Exception e) {
                // Removes the parameters that inindex and or add directly before their clause is
                // appended, which keeps the placeholder count equal to the parameter count.
                parameters.subList(paramCount, parameters.size()).clear();
                log.warn("Error processing condition: field={}, operator={}, value={}", field, operator, value, e);
            }
        }
        return this;
    }

    /**
     * A null value goes to the IS NULL forms. A Date becomes text of the form
     * yyyy-MM-dd'T'HH:mm:ss.SSSXXX in the JVM default time zone and is then compared as a string.
     */
    private void applyCondition(String field, String operator, Object value) {
        if (value == null) {
            applyNullCondition(field, operator);
            return;
        }
        String dateS;
        if (value instanceof Date) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
            dateS = sdf.format((Date) value);
            value = dateS;
        }

        // Operators match case-insensitively. arrayequal and arrayin build the same IN clause. An
        // unknown operator is only logged and adds no clause.
        switch (operator.toLowerCase()) {
            case "in":
                applyInCondition(field, value, false);
                break;
            case "notin":
                applyInCondition(field, value, true);
                break;
            case "inindex":
                applyInIndexCondition(field, value);
                break;
            case "regex":
            case "regex2":
                applyRegexCondition(field, operator, value);
                break;
            case "equal":
                applyComparison(field, "=", value);
                break;
            case "notequal":
                applyComparison(field, "!=", value);
                break;
            case "equaljson":
                applyEqualJsonCondition(field, value);
                break;
            case "arrayequal":
                applyArrayInCondition(field, "IN", value);
                break;
            case "arrayequal2":
                applyArrayEqualCondition(field, "=", value);
                break;
            case "arrayin":
                applyArrayInCondition(field, "IN", value);
                break;
            case "arraynotin":
                applyArrayInCondition(field, "NOT IN", value);
                break;
            case "arrayregex":
                applyArrayRegexCondition(field, value);
                break;
            case "arrayregex2":
                applyArrayRegex2Condition(field, value);
                break;
            case "or":
                applyOrCondition(field, value);
                break;
            case "greater":
                applyCompareOperator(field, ">", value);
                break;
            case "greaterequal":
                applyCompareOperator(field, ">=", value);
                break;
            case "less":
                applyCompareOperator(field, "<", value);
                break;
            case "lessequal":
                applyCompareOperator(field, "<=", value);
                break;
            case "exists":
                applyExistsCondition(field, value);
                break;
            case "array":
                applyArrayContainsCondition(field, value);
                break;
            default:
                log.warn("Unknown operator: {}", operator);
        }
    }

    /**
     * in, inindex and notin compare against the literal text 'null'; notequal gives IS NOT NULL,
     * always on the document path even for ID; every other operator gives IS NULL. A field named
     * ID, in any case, uses the ID column itself and binds nothing.
     */
    private void applyNullCondition(String field, String operator) {
        switch (operator.toLowerCase()) {
            case "in":
            case "inindex":
                appendClause(field.equalsIgnoreCase("ID") ? "ID IN ('null')"
                        : "document ->> ? IN ('null')", field.equalsIgnoreCase("ID") ? new Object[0] : new Object[]{field});
                break;
            case "notin":
                appendClause(field.equalsIgnoreCase("ID") ? "ID NOT IN ('null')"
                                : "document ->> ? NOT IN ('null')", field.equalsIgnoreCase("ID") ? new Object[0] : new Object[]{field});
                break;
            case "notequal":
                appendClause("document ->> ? IS NOT NULL", field);
                break;
            default:
                appendClause(field.equalsIgnoreCase("ID") ? "ID IS NULL"
                        : "document ->> ? IS NULL", field.equalsIgnoreCase("ID") ? new Object[0] : new Object[]{field});
        }
    }

    /** A single value stands for a collection of that one value. */
    private static Collection<?> asCollection(Object value) {
        return value instanceof Collection ? (Collection<?>) value : Collections.singletonList(value);
    }

    /**
     * Example: field "status" with value [1, 2] gives "document ->> ? IN (?,?)" with parameters
     * ["status", "1", "2"]. The values become strings because ->> yields text, while ID values are
     * bound as given. An empty collection compares with '' rather than producing IN (), which
     * PostgreSQL rejects.
     */
    private void applyInCondition(String field, Object value, boolean negate) {
        Collection<?> collection = asCollection(value);
        if (collection.isEmpty()) {
            String condition = negate ? "NOT IN ('')" : "IN ('')";
            if (field.equalsIgnoreCase("ID")) {
                appendClause("ID " + condition);
            } else {
                appendClause("document ->> ? " + condition, field);
            }
            return;
        }

        String placeholders = String.join(",", Collections.nCopies(collection.size(), "?"));
        String operator = negate ? "NOT IN" : "IN";

        if (field.equalsIgnoreCase("ID")) {
            appendClause("ID " + operator + " (" + placeholders + ")", collection.toArray());
        } else {
            Object[] params = new Object[collection.size() + 1];
            params[0] = field;
            System.arraycopy(
                    collection.stream().map(Objects::toString).collect(Collectors.toList()).toArray(),
                    0,
                    params,
                    1,
                    collection.size()
            );
            appendClause("document ->> ? " + operator + " (" + placeholders + ")", params);
        }
    }

    /**
     * Each String item becomes a jsonb key-or-element test (?? is sent as ?), and any other item
     * becomes a text equality; the tests are ORed inside parentheses. Example: ["a", 5] gives
     * "(document -> ? ?? ? OR document ->> ? = ?)" with parameters [field, "a", field, "5"]. An
     * empty collection tests for ''.
     */
    private void applyInIndexCondition(String field, Object value) {
        Collection<?> collection = asCollection(value);
        if (collection.isEmpty()) {
            appendClause("document ->> ? = ''", field);
            return;
        }

        StringBuilder jsonCond = new StringBuilder("(");
        boolean first = true;

        for (Object item : collection) {
            if (!first) {
                jsonCond.append(" OR ");
            }

            // Parameters go straight into the list because the clause is built piece by piece and
            // appendClause gets no arguments.
            if (item instanceof String) {
                jsonCond.append("document -> ? ?? ?");
                parameters.add(field);
                parameters.add(item);
            } else {
                jsonCond.append("document ->> ? = ?");
                parameters.add(field);
                parameters.add(item.toString());
            }
            first = false;
        }
        jsonCond.append(")");

        appendClause(jsonCond.toString());
    }

    /**
     * regex matches the escaped value anywhere in the text; regex2 must match the whole text. ~*
     * ignores case. For example "a.b" becomes ".*?a\.b.*" under regex and "^a\.b$" under regex2.
     */
    private void applyRegexCondition(String field, String operator, Object value) {
        String escapedValue = escapeRegex(value.toString());
        String pattern = operator.equals("regex")
                ? ".*?" + escapedValue + ".*"
                : "^" + escapedValue + "$";

        appendClause("document ->> ? ~* ?", field, pattern);
    }

    /**
     * The ID column is compared with the value as given. Elsewhere a Number casts the document
     * text to NUMERIC, so 10 > 9 holds, while other values compare as text, where "10" sorts
     * before "9".
     */
    private void applyComparison(String field, String operator, Object value) {
        if (field.equalsIgnoreCase("ID")) {
            appendClause("ID " + operator + " ?", value);
            return;
        }

        // 处理数值比较
        if (value instanceof Number) {
            appendClause("CAST(document ->> ? AS NUMERIC) " + operator + " ?", field, value);
        } else {
            appendClause("document ->> ? " + operator + " ?", field, value.toString());
        }
    }

    /**
     * The value is wrapped in braces and bound as a string, so a value of "a":1 is compared as
     * {"a":1}.
     */
    private void applyEqualJsonCondition(String field, Object value) {
        appendClause("document -> ? = ?", field, "{" + value.toString() + "}");
    }

    /**
     * field must be "arrayExpr,subField". arrayExpr goes into the SQL text unbound, while subField
     * and the value are bound. The clause holds when any array element's subField text equals the
     * value.
     */
    private void applyArrayEqualCondition(String field, String operator, Object value) {
        String[] parts = field.split(",");
        if (parts.length != 2) {
            log.warn("Invalid field format for array operator: {}", field);
            return;
        }

        String arrayField = parts[0];
        String subField = parts[1];

        String subQuery = "EXISTS (" +
                "SELECT 1 FROM jsonb_array_elements(" + arrayField + ") AS arrtmp " +
                "WHERE arrtmp->>? = ?)";
        appendClause(subQuery, subField, value.toString());
    }

    /**
     * field must be "arrayExpr,subField", and arrayExpr goes into the SQL text unbound. This reads
     * subField directly from arrayExpr and does not unnest the array. A value that is not a
     * collection is always tested with =, whatever operator is passed.
     */
    private void applyArrayInCondition(String field, String operator, Object value) {
        String[] parts = field.split(",");
        if (parts.length != 2) {
            log.warn("Invalid field format for array operator: {}", field);
            return;
        }

        String arrayField = parts[0];
        String subField = parts[1];

        if (value instanceof Collection) {
            Collection<?> collection = (Collection<?>) value;
            if (collection.isEmpty()) {
                appendClause(arrayField + " ->> ? " + operator + " ('')", subField);
                return;
            }

            String placeholders = String.join(",", Collections.nCopies(collection.size(), "?"));
            Object[] params = new Object[collection.size() + 1];
            params[0] = subField;
            // Values are turned into strings to match the text from ->>, as in applyInCondition.
            System.arraycopy(collection.stream().map(Objects::toString).toArray(), 0, params, 1, collection.size());

            appendClause(arrayField + " ->> ? " + operator + " (" + placeholders + ")", params);
        } else {
            appendClause(arrayField + " ->> ? = ?", subField, value.toString());
        }
    }

    /**
     * Like the regex operator, but on arrayExpr ->> subField, read directly without unnesting the
     * array.
     */
    private void applyArrayRegexCondition(String field, Object value) {
        String[] parts = field.split(",");
        if (parts.length != 2) {
            log.warn("Invalid field format for arrayRegex: {}", field);
            return;
        }

        appendClause(
                parts[0] + " ->> ? ~* ?",
                parts[1],
                ".*?" + escapeRegex(value.toString()) + ".*"
        );
    }

    /**
     * Unnests arrayExpr and holds when any element's subField contains the value, ignoring case.
     */
    private void applyArrayRegex2Condition(String field, Object value) {
        String[] parts = field.split(",");
        if (parts.length != 2) {
            log.warn("Invalid field format for arrayRegex: {}", field);
            return;
        }

        appendClause(
                "EXISTS (" +
                        "SELECT 1 FROM jsonb_array_elements(" + parts[0] + ") AS arrtmp " +
                        "WHERE arrtmp->>? ~* ?) ",
                parts[1],
                ".*?" + escapeRegex(value.toString()) + ".*"
        );
    }

    /**
     * Same shape as inindex, but an empty collection adds nothing.
     */
    private void applyOrCondition(String field, Object value) {
        Collection<?> collection = asCollection(value);
        if (collection.isEmpty()) {
            return;
        }

        StringBuilder jsonCond = new StringBuilder("(");
        boolean first = true;

        for (Object item : collection) {
            if (!first) {
                jsonCond.append(" OR ");
            }

            if (item instanceof String) {
                jsonCond.append("document -> ? ?? ?");
                parameters.add(field);
                parameters.add(item);
            } else {
                jsonCond.append("document ->> ? = ?");
                parameters.add(field);
                parameters.add(item.toString());
            }
            first = false;
        }
        jsonCond.append(")");

        appendClause(jsonCond.toString());
    }

    /**
     * Same as applyComparison without the ID column case.
     */
    private void applyCompareOperator(String field, String operator, Object value) {
        if (value instanceof Number) {
            appendClause("CAST(document ->> ? AS NUMERIC) " + operator + " ?", field, value);
            return;
        }
        appendClause("document ->> ? " + operator + " ?", field, value.toString());
    }

    /**
     * true requires field to be a top-level key of document, false requires it to be absent. Any
     * non-Boolean value adds no clause.
     */
    private void applyExistsCondition(String field, Object value) {
        if (value != null && value instanceof Boolean) {
            boolean exists = (Boolean) value;
            if (exists) {
                appendClause(" document ?? ? ", field);
            } else {
                appendClause(" NOT document ?? ? ", field);
            }
        }
    }

    /**
     * ?& (written ??&) holds when the jsonb value at field has every listed string as a top-level
     * key or array element, so an empty list always holds. Collection items become strings, null
     * items stay null, and a single value is bound as given.
     */
    private void applyArrayContainsCondition(String field, Object value) {
        if (value instanceof Collection) {
            Collection<?> collection = (Collection<?>) value;
            if (collection.isEmpty()) {
                appendClause("document -> ? ??& ARRAY[]::text[]", field);
                return;
            }

            String placeholders = String.join(",", Collections.nCopies(collection.size(), "?"));
            Object[] params = new Object[collection.size() + 1];
            params[0] = field;
            System.arraycopy(collection.stream().map(o -> Objects.toString(o, null)).toArray(), 0, params, 1, collection.size());
            appendClause("document -> ? ??& ARRAY[" + placeholders + "]", params);
        }
        else {
            appendClause("document -> ? ??& ARRAY[?]", field, value);
        }
    }

    private String escapeRegex(String input) {
        // The replacement puts a backslash before each matched character.
        return SPECIAL_CHARS_PATTERN.matcher(input).replaceAll("\\\\$0");
    }

    /**
     * Returns "" when no clause was added, so callers can concatenate the result without checking
     * it; otherwise the clause is padded with spaces.
     */
    public String getWhereClause() {
        return hasConditions ? " WHERE " + whereBuilder.toString() + " " : "";
    }

    /**
     * Returns the parameters in placeholder order, ready to bind by position.
     */
    public Object[] getParameters() {
        return parameters.toArray();
    }

    /**
     * Every clause after the first gets a leading AND. The number of params passed must equal the
     * number of ? placeholders in the clause, not counting ??.
     */
    private void appendClause(String clause, Object... params) {
        if (hasConditions) {
            whereBuilder.append(" AND ");
        }
        whereBuilder.append(clause);
        Collections.addAll(parameters, params);
        hasConditions = true;
    }
}
