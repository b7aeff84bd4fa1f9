/*
 * Three member-kind constants; BodyContext stores and tests PROJECTION_MEMBER on the query
 * builder.
 */
package t3.eldanex.mongodb.filter;

enum AddCustomFieldMenuListener
{
    QUERY_MEMBER,
    PROJECTION_MEMBER,
    SORT_MEMBER
}
