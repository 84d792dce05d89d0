-- Security services (003): delegations, impersonations, Spring ACL tables and authority assignments,
-- the ACL and authority tables in the layout the migration utility (001) imports.
CREATE TABLE IF NOT EXISTS sas_delegation (
  delegation_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  delegate_name VARCHAR(255) NOT NULL,
  delegator_name VARCHAR(255) NOT NULL,
  start_date BIGINT NOT NULL,
  expiration_date BIGINT NOT NULL,
  delegator_subject LONGBLOB
);
CREATE TABLE IF NOT EXISTS sas_impersonation (
  impersonation_id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  delegation_id BIGINT NOT NULL,
  session_id VARCHAR(255) NOT NULL,
  impersonator_info LONGBLOB
);
CREATE TABLE IF NOT EXISTS acl_sid (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  principal BOOLEAN NOT NULL,
  sid VARCHAR(255) NOT NULL,
  UNIQUE (sid, principal)
);
CREATE TABLE IF NOT EXISTS acl_class (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  class_nm VARCHAR(255) NOT NULL,
  UNIQUE (class_nm)
);
CREATE TABLE IF NOT EXISTS acl_object_identity (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  object_id_class BIGINT NOT NULL,
  object_id_identity VARCHAR(255) NOT NULL,
  parent_object BIGINT,
  owner_sid BIGINT,
  entries_inheriting BOOLEAN NOT NULL,
  UNIQUE (object_id_class, object_id_identity)
);
CREATE TABLE IF NOT EXISTS acl_entry (
  id BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  acl_object_identity BIGINT NOT NULL,
  ace_order INTEGER NOT NULL,
  sid BIGINT NOT NULL,
  mask INTEGER NOT NULL,
  granting BOOLEAN NOT NULL,
  audit_success BOOLEAN NOT NULL,
  audit_failure BOOLEAN NOT NULL,
  UNIQUE (acl_object_identity, ace_order)
);
CREATE TABLE IF NOT EXISTS SAS_AUTHORITIES (
  ID BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  NAME VARCHAR(255) NOT NULL,
  UNIQUE (NAME)
);
CREATE TABLE IF NOT EXISTS SAS_AUTHORITY_ASSIGN (
  PARENT_ID BIGINT NOT NULL,
  CHILD_ID BIGINT NOT NULL,
  PRIMARY KEY (PARENT_ID, CHILD_ID)
);
CREATE TABLE IF NOT EXISTS SAS_GRANTED_AUTHS (
  ID BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
  AUTH_ID BIGINT NOT NULL,
  PRINCIPAL_ID BIGINT NOT NULL,
  UNIQUE (AUTH_ID, PRINCIPAL_ID)
);
