-- SUSTITUTO de la base de datos de Alfresco (H2 en modo Oracle): solo las tablas y columnas que leen
-- las consultas de la libreria. No es el esquema real de Alfresco.
CREATE TABLE IF NOT EXISTS alf_node (id BIGINT PRIMARY KEY, uuid VARCHAR(36), acl_id BIGINT, type_qname_id BIGINT);
-- qname_id 84: cm:authorityName; 41: cm:userName
CREATE TABLE IF NOT EXISTS alf_node_properties (node_id BIGINT, qname_id BIGINT, string_value VARCHAR(1024));
CREATE TABLE IF NOT EXISTS alf_child_assoc (parent_node_id BIGINT, child_node_id BIGINT);
CREATE TABLE IF NOT EXISTS alf_qname (id BIGINT PRIMARY KEY, local_name VARCHAR(200));
CREATE TABLE IF NOT EXISTS alf_access_control_list (id BIGINT PRIMARY KEY, inherits NUMBER(1), acl_change_set BIGINT);
CREATE TABLE IF NOT EXISTS alf_acl_member (acl_id BIGINT, ace_id BIGINT, pos INT);
CREATE TABLE IF NOT EXISTS alf_access_control_entry (id BIGINT PRIMARY KEY, permission_id BIGINT, authority_id BIGINT);
CREATE TABLE IF NOT EXISTS alf_permission (id BIGINT PRIMARY KEY, name VARCHAR(100));
CREATE TABLE IF NOT EXISTS alf_authority (id BIGINT PRIMARY KEY, authority VARCHAR(100));
CREATE TABLE IF NOT EXISTS alf_acl_change_set (id BIGINT PRIMARY KEY, commit_time_ms BIGINT);
CREATE SEQUENCE IF NOT EXISTS alf_acl_change_set_seq;
CREATE SCHEMA IF NOT EXISTS earegistro;
CREATE TABLE IF NOT EXISTS earegistro.documentos (alfresco_uri VARCHAR(100), nombre VARCHAR(255), descripcion VARCHAR(255));
