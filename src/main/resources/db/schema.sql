-- TAS database schema (PostgreSQL stands in for the Oracle database); loaded by db/start-db.sh.

-- ===== Database core (issue 4): task leases, data centers, identity domains, admins, subscriptions,
-- service instances, impersonation grants, attachments, message-log renderings, MOS AutoSR requests.
-- Sections of other parts may add columns with ALTER TABLE.

-- Lease lock per clustered background task (TraUtilDAO.requestClusteredTaskAccess).
CREATE TABLE tra_clustered_task_locks (
  task_name   VARCHAR(255) PRIMARY KEY,
  owner_uuid  VARCHAR(64)  NOT NULL,
  expires_on  TIMESTAMPTZ  NOT NULL
);

CREATE TABLE tra_data_centers (
  id               VARCHAR(64) PRIMARY KEY,
  name             VARCHAR(255) NOT NULL,
  data_center_url  VARCHAR(1000)
);

-- Service types a data center offers, for trials (TRIAL) or production (PRODUCTION).
CREATE TABLE tra_data_center_service_types (
  data_center_id  VARCHAR(64)  NOT NULL REFERENCES tra_data_centers(id) ON DELETE CASCADE,
  service_type    VARCHAR(255) NOT NULL,
  usage           VARCHAR(16)  NOT NULL CHECK (usage IN ('TRIAL', 'PRODUCTION')),
  PRIMARY KEY (data_center_id, service_type, usage)
);

-- The database of a data-center deployment holds one row: its own data center. Central: no row.
CREATE TABLE tra_local_data_center (
  data_center_id  VARCHAR(64) PRIMARY KEY REFERENCES tra_data_centers(id) ON DELETE CASCADE
);

CREATE TABLE tra_identity_domains (
  id                 VARCHAR(64)  PRIMARY KEY,
  name               VARCHAR(255) NOT NULL,
  status             VARCHAR(32)  NOT NULL DEFAULT 'ACTIVE',
  customer_zone      VARCHAR(255),
  data_center_id     VARCHAR(64)  REFERENCES tra_data_centers(id),
  admin_user_name    VARCHAR(255),
  credit_account_id  VARCHAR(64),
  created_on         TIMESTAMP    NOT NULL DEFAULT now()
);
CREATE INDEX tra_identity_domains_name ON tra_identity_domains (name);

CREATE TABLE tra_admins (
  id                  VARCHAR(64)  PRIMARY KEY,
  identity_domain_id  VARCHAR(64)  NOT NULL REFERENCES tra_identity_domains(id) ON DELETE CASCADE,
  user_name           VARCHAR(255) NOT NULL,
  email               VARCHAR(255),
  first_name          VARCHAR(255),
  last_name           VARCHAR(255)
);

-- Roles assigned to an admin: role name (Role.RoleNames), scope type (Role.ScopeTypes) and the
-- id of the scoped resource (e.g. a subscription id).
CREATE TABLE tra_admin_roles (
  admin_id    VARCHAR(64) NOT NULL REFERENCES tra_admins(id) ON DELETE CASCADE,
  role        VARCHAR(64) NOT NULL,
  scope_type  VARCHAR(64) NOT NULL,
  scope_id    VARCHAR(64),
  UNIQUE (admin_id, role, scope_type, scope_id)
);

CREATE TABLE tra_subscriptions (
  id                  VARCHAR(64)  PRIMARY KEY,
  identity_domain_id  VARCHAR(64)  NOT NULL REFERENCES tra_identity_domains(id) ON DELETE CASCADE,
  name                VARCHAR(255),
  service_type        VARCHAR(255),
  created_on          TIMESTAMP    NOT NULL DEFAULT now()
);

CREATE TABLE tra_credit_entitlement_service_instances (
  id                      VARCHAR(64)  PRIMARY KEY,
  identity_domain_id      VARCHAR(64)  NOT NULL REFERENCES tra_identity_domains(id) ON DELETE CASCADE,
  subscription_id         VARCHAR(64)  REFERENCES tra_subscriptions(id) ON DELETE CASCADE,
  name                    VARCHAR(255),
  service_name            VARCHAR(255),
  service_admin_username  VARCHAR(255),
  created_on              TIMESTAMP    NOT NULL DEFAULT now()
);

CREATE TABLE tra_credit_service_instances (
  id                                     VARCHAR(64)  PRIMARY KEY,
  identity_domain_id                     VARCHAR(64)  NOT NULL REFERENCES tra_identity_domains(id) ON DELETE CASCADE,
  subscription_id                        VARCHAR(64)  REFERENCES tra_subscriptions(id) ON DELETE CASCADE,
  credit_entitlement_service_instance_id VARCHAR(64)  REFERENCES tra_credit_entitlement_service_instances(id) ON DELETE CASCADE,
  name                                   VARCHAR(255),
  service_admin_user_name                VARCHAR(255),
  created_on                             TIMESTAMP    NOT NULL DEFAULT now()
);

-- Impersonation grants (attributes of TRA_IMPERSONATION_GRANT_T). The impersonatee is an admin
-- (central) or an IDM user of an identity domain (data centers).
CREATE TABLE tra_impersonation_grants (
  id                                 VARCHAR(64) PRIMARY KEY,
  impersonator_user_name             VARCHAR(255) NOT NULL,
  impersonator_last_name             VARCHAR(255),
  impersonator_first_name            VARCHAR(255),
  impersonator_middle_name           VARCHAR(255),
  impersonator_email                 VARCHAR(255),
  impersonatee_admin_id              VARCHAR(64) REFERENCES tra_admins(id) ON DELETE CASCADE,
  impersonatee_account_id            VARCHAR(64),
  decider_user_name                  VARCHAR(255),
  decider_admin_id                   VARCHAR(64),
  revoker_user_name                  VARCHAR(255),
  revoker_admin_id                   VARCHAR(64),
  request_time                       TIMESTAMP NOT NULL DEFAULT now(),
  request_justification              VARCHAR(4000),
  decision_time                      TIMESTAMP,
  decision_justification             VARCHAR(4000),
  revoke_time                        TIMESTAMP,
  revoke_justification               VARCHAR(4000),
  start_time                         TIMESTAMP,
  end_time                           TIMESTAMP,
  status                             VARCHAR(32) NOT NULL,
  access_type                        VARCHAR(32) NOT NULL DEFAULT 'READ',
  internal                           BOOLEAN NOT NULL DEFAULT false,
  impersonatee_user_name             VARCHAR(255),
  impersonatee_identity_domain_id    VARCHAR(64) REFERENCES tra_identity_domains(id) ON DELETE CASCADE
);

CREATE TABLE tra_attachments (
  id                  VARCHAR(64)  PRIMARY KEY,
  name                VARCHAR(255) NOT NULL,
  description         VARCHAR(4000),
  created_on          TIMESTAMP    NOT NULL DEFAULT now(),
  retention_end_date  TIMESTAMP
);

-- Customer communications, their messages and message logs with renderings (TRA_CM_MLOG_T).
CREATE TABLE tra_communications (
  id           VARCHAR(64)  PRIMARY KEY,
  name         VARCHAR(255),
  end_date     TIMESTAMP,
  modified_on  TIMESTAMP    NOT NULL DEFAULT now()
);

CREATE TABLE tra_communication_messages (
  id                VARCHAR(64) PRIMARY KEY,
  communication_id  VARCHAR(64) NOT NULL REFERENCES tra_communications(id) ON DELETE CASCADE
);

CREATE TABLE tra_communication_message_logs (
  id                    VARCHAR(64) PRIMARY KEY,
  message_id            VARCHAR(64) NOT NULL REFERENCES tra_communication_messages(id) ON DELETE CASCADE,
  rendered_message_raw  BYTEA,
  rendered_message      BYTEA
);

-- MOS AutoSR requests: created with processed = false, fetched until their operation is done.
CREATE TABLE tra_mos_autosr_requests (
  id              VARCHAR(64) PRIMARY KEY,
  status          VARCHAR(32),
  status_message  VARCHAR(4000),
  processed       BOOLEAN   NOT NULL DEFAULT false,
  created_on      TIMESTAMP NOT NULL DEFAULT now()
);

-- SDI callback results (TRASDICallbackListener): tas_rest_fusion_admin_pkg.update_fusion_admin_sdi_status
-- updates the status and result of the SDI operation of a correlation id's row and returns SUCCESS,
-- or NOT_FOUND when no row has that correlation id.
-- A procedure, so the JDBC URL needs escapeSyntaxCallMode=callIfNoReturn (or call).
CREATE SCHEMA IF NOT EXISTS tas_rest_fusion_admin_pkg;

CREATE TABLE IF NOT EXISTS tas_rest_fusion_admin_pkg.fusion_admin_sdi_status (
  correlation_id       VARCHAR(255) PRIMARY KEY,
  status_of_operation  VARCHAR(64),
  result_of_operation  VARCHAR(4000),
  last_update_date     TIMESTAMP NOT NULL DEFAULT now()
);

CREATE OR REPLACE PROCEDURE tas_rest_fusion_admin_pkg.update_fusion_admin_sdi_status(
  OUT o_status_code      VARCHAR,
  i_correlation_id       VARCHAR,
  i_status_of_operation  VARCHAR,
  i_result_of_operation  VARCHAR)
LANGUAGE plpgsql AS $$
BEGIN
  UPDATE tas_rest_fusion_admin_pkg.fusion_admin_sdi_status
     SET status_of_operation = i_status_of_operation,
         result_of_operation = i_result_of_operation,
         last_update_date = now()
   WHERE correlation_id = i_correlation_id;
  o_status_code := CASE WHEN FOUND THEN 'SUCCESS' ELSE 'NOT_FOUND' END;
END;
$$;

-- ===== Site configuration and identity cache (issue 5)
-- Site configuration (oracle.tas.config), read again by DbConfigurationInitializerManager.reloadConfiguration().
-- idm.lookup.mode: CACHE (identity from the idm_cache_* tables) or NONE (TAS tables only).
CREATE TABLE tas_site_configuration (
  config_name  VARCHAR(200) PRIMARY KEY,
  config_value VARCHAR(4000)
);
INSERT INTO tas_site_configuration (config_name, config_value) VALUES
  ('idm.lookup.mode', 'CACHE'),
  ('myservices.global.base.url', 'http://127.0.0.1:7011'),
  ('myservices.global.home.relative.url.template', '/myservices/{identityDomainName}/home'),
  ('myservices.regional.base.relative.url.template', '/myservices/{identityDomainName}'),
  ('myservices.regional.home.relative.url.template', '/myservices/{identityDomainName}/home'),
  ('myservices.regional.notifications.relative.url.template', '/myservices/{identityDomainName}/notifications'),
  ('myservices.regional.usermanagement.relative.url.template', '/myservices/{identityDomainName}/users'),
  ('myservices.regional.cloudhome.relative.url.template', '/myservices/{identityDomainName}/cloudhome'),
  ('myservices.regional.servicedetails.relative.url.template', '/myservices/{identityDomainName}/services{?serviceType}');

-- Identity cache (oracle.tas.idm.impl.IdmCacheLookupFacade). identity_domain_id, subscription_id,
-- entitlement_id and cloud_credit_service_instance_id hold IDM typed ids ("sysm:<domain id>",
-- "ssub:<subscription id>", "<prefix>:<id>"); cim_instance_id is a plain id.
CREATE TABLE idm_cache_identity_domain (
  identity_domain_name  VARCHAR(255) PRIMARY KEY,
  identity_domain_id    VARCHAR(255),
  datacenter_id         VARCHAR(255),
  idm_rest_endpoint_url VARCHAR(1000),
  credential_map        VARCHAR(255),
  credential_key        VARCHAR(255),
  myservices_base_url   VARCHAR(1000)
);
CREATE TABLE idm_cache_user (
  identity_domain_name VARCHAR(255) NOT NULL,
  user_name            VARCHAR(255) NOT NULL,
  display_name         VARCHAR(255),
  email                VARCHAR(255),
  PRIMARY KEY (identity_domain_name, user_name)
);
CREATE TABLE idm_cache_user_role (
  identity_domain_name             VARCHAR(255) NOT NULL,
  user_name                        VARCHAR(255) NOT NULL,
  role_name                        VARCHAR(255) NOT NULL,
  is_domain_admin                  BOOLEAN NOT NULL DEFAULT FALSE,
  is_admin                         BOOLEAN NOT NULL DEFAULT FALSE,
  is_service                       BOOLEAN NOT NULL DEFAULT FALSE,
  is_entitlement_admin             BOOLEAN NOT NULL DEFAULT FALSE,
  is_service_entitlement_admin     BOOLEAN NOT NULL DEFAULT FALSE,
  subscription_id                  VARCHAR(255),
  entitlement_id                   VARCHAR(255),
  cloud_credit_service_instance_id VARCHAR(255),
  cim_instance_id                  VARCHAR(255)
);

-- ===== Customer communications (issue 8)
-- Base URL of the notification service (NotificationUtil); the stand-in standin.NotificationServer.
INSERT INTO tas_site_configuration (config_name, config_value) VALUES
  ('notification.service.url', 'http://127.0.0.1:7002');

-- ===== Bulk load of users (issue 7)
-- A bulk load request (BulkRequestDAO): the CSV header (descriptor), content type, identity domain,
-- service instance, federated flag, the file it came from and its creator (email, name), to whom
-- the report goes. mail_status: PENDING until the report is sent (SENT); mail_attempts and
-- mail_next_attempt_on follow BulkLoadProcessor.NotificationRetryScheme.
CREATE TABLE tra_bulk_requests (
  id                    VARCHAR(64)   PRIMARY KEY,
  content_type          VARCHAR(255),
  descriptor            VARCHAR(4000) NOT NULL,
  identity_domain_name  VARCHAR(255)  NOT NULL,
  service_instance_name VARCHAR(255),
  is_federated          BOOLEAN       NOT NULL DEFAULT FALSE,
  filename              VARCHAR(1000),
  created_by            VARCHAR(255),
  created_by_name       VARCHAR(255),
  created_on            TIMESTAMPTZ   NOT NULL DEFAULT now(),
  mail_status           VARCHAR(16)   NOT NULL DEFAULT 'PENDING' CHECK (mail_status IN ('PENDING', 'SENT')),
  mail_attempts         INTEGER       NOT NULL DEFAULT 0,
  mail_next_attempt_on  TIMESTAMPTZ
);
-- One CSV line of a request and its result. status: PENDING, RETRY (failed transiently, due again
-- at next_attempt_on by BulkLoadProcessor.OperationRetryScheme), PROCESSED or FAILED; operation
-- done (IdentityOperation.OperationType), whether it added the user, error code (URN) and message.
-- A PENDING or RETRY item handed to a processor is claimed until next_attempt_on (BulkRequestDAO).
CREATE TABLE tra_bulk_request_items (
  request_id       VARCHAR(64)   NOT NULL REFERENCES tra_bulk_requests(id) ON DELETE CASCADE,
  item_index       INTEGER       NOT NULL,
  entry_string     VARCHAR(4000) NOT NULL,
  status           VARCHAR(16)   NOT NULL DEFAULT 'PENDING' CHECK (status IN ('PENDING', 'RETRY', 'PROCESSED', 'FAILED')),
  operation        VARCHAR(16),
  user_added       BOOLEAN       NOT NULL DEFAULT FALSE,
  http_status      INTEGER,
  error_code       VARCHAR(1000),
  error_message    VARCHAR(4000),
  attempts         INTEGER       NOT NULL DEFAULT 0,
  next_attempt_on  TIMESTAMPTZ,
  PRIMARY KEY (request_id, item_index)
);

-- ===== PaaS and compute instance sync (issue 9)
-- An entitlement whose service instance is gone has status DELETED: only the full sync reads it.
ALTER TABLE tra_credit_entitlement_service_instances ADD COLUMN status VARCHAR(32) NOT NULL DEFAULT 'ACTIVE';

-- End points of an entitlement's service instance by type; REST_INTERNAL: its service manager's base URL.
CREATE TABLE tra_cesi_end_points (
  cesi_id  VARCHAR(64)   NOT NULL REFERENCES tra_credit_entitlement_service_instances(id) ON DELETE CASCADE,
  type     VARCHAR(64)   NOT NULL,
  url      VARCHAR(1000) NOT NULL,
  PRIMARY KEY (cesi_id, type)
);

-- Instances listed by the PaaS service manager (attributes of TRA_PAAS_SERVICE_INSTANCE_T);
-- id: "<identity domain id>-<instance id>".
CREATE TABLE tra_paas_service_instances (
  id                 VARCHAR(255)  PRIMARY KEY,
  service_type       VARCHAR(255)  NOT NULL,
  cesi_id            VARCHAR(64)   NOT NULL REFERENCES tra_credit_entitlement_service_instances(id) ON DELETE CASCADE,
  name               VARCHAR(255),
  description        VARCHAR(4000),
  service_version    VARCHAR(255),
  release_version    VARCHAR(255),
  compute_site_name  VARCHAR(255),
  status             VARCHAR(64),
  created_by         VARCHAR(255),
  created_on         TIMESTAMP
);

-- Instances listed by the compute console API (attributes of TRA_COMPUTE_SERVICE_INSTANCE_T).
CREATE TABLE tra_compute_service_instances (
  id            VARCHAR(255) PRIMARY KEY,
  service_type  VARCHAR(255) NOT NULL,
  cesi_id       VARCHAR(64)  NOT NULL REFERENCES tra_credit_entitlement_service_instances(id) ON DELETE CASCADE,
  name          VARCHAR(255),
  status        VARCHAR(64),
  created_on    TIMESTAMP
);

-- ===== Customer communications (issue 8, continued)
-- Communication types: notification service component and notification types, channels they
-- can go on (comma separated CommunicationRecipientChannel names), class and its scope.
CREATE TABLE tra_communication_type_classes (
  id     VARCHAR(64) PRIMARY KEY,
  scope  VARCHAR(32) NOT NULL CHECK (scope IN ('COMMUNICATION', 'MESSAGE'))
);
CREATE TABLE tra_communication_types (
  id                          VARCHAR(64)  PRIMARY KEY,
  name                        VARCHAR(255) NOT NULL,
  display_name                VARCHAR(255),
  component_type              VARCHAR(255),
  detailed_notification_type  VARCHAR(255),
  digest_notification_type    VARCHAR(255),
  type_class_id               VARCHAR(64)  REFERENCES tra_communication_type_classes(id),
  deprecated                  BOOLEAN      NOT NULL DEFAULT false,
  supported_channels          VARCHAR(255)
);

-- recipient_types: comma separated CommunicationRecipientType names.
ALTER TABLE tra_communications
  ADD COLUMN incident_number           VARCHAR(255),
  ADD COLUMN created_by                VARCHAR(255),
  ADD COLUMN created_on                TIMESTAMP NOT NULL DEFAULT now(),
  ADD COLUMN modified_by               VARCHAR(255),
  ADD COLUMN type_id                   VARCHAR(64) REFERENCES tra_communication_types(id),
  ADD COLUMN support_system_url        VARCHAR(1000),
  ADD COLUMN start_date                TIMESTAMP,
  ADD COLUMN original_start_date       TIMESTAMP,
  ADD COLUMN original_end_date         TIMESTAMP,
  ADD COLUMN publish                   BOOLEAN,
  ADD COLUMN internal_only             BOOLEAN,
  ADD COLUMN distribute                BOOLEAN,
  ADD COLUMN subject                   VARCHAR(4000),
  ADD COLUMN description               TEXT,
  ADD COLUMN description_content_type  VARCHAR(255),
  ADD COLUMN source                    VARCHAR(64),
  ADD COLUMN recipient_types           VARCHAR(255);

CREATE TABLE tra_communication_attributes (
  communication_id  VARCHAR(64)  NOT NULL REFERENCES tra_communications(id) ON DELETE CASCADE,
  name              VARCHAR(255) NOT NULL,
  value             VARCHAR(4000),
  PRIMARY KEY (communication_id, name)
);

-- status: CommunicationMessage.MessageStatus.
ALTER TABLE tra_communication_messages
  ADD COLUMN created_by                VARCHAR(255),
  ADD COLUMN created_on                TIMESTAMP NOT NULL DEFAULT now(),
  ADD COLUMN status                    VARCHAR(32),
  ADD COLUMN scheduled_date            TIMESTAMP,
  ADD COLUMN subject                   VARCHAR(4000),
  ADD COLUMN description               TEXT,
  ADD COLUMN description_content_type  VARCHAR(255),
  ADD COLUMN type_id                   VARCHAR(64) REFERENCES tra_communication_types(id),
  ADD COLUMN internal_only             BOOLEAN,
  ADD COLUMN publish                   BOOLEAN,
  ADD COLUMN distribute                BOOLEAN,
  ADD COLUMN source                    VARCHAR(64),
  ADD COLUMN recipient_types           VARCHAR(255);

-- Targets of a communication (and so of its messages): a subscription, credit entitlement service
-- instance (cesi) or credit service instance (csi), possibly raised by a TAS notification event.
CREATE TABLE tra_communication_targets (
  id                VARCHAR(64) PRIMARY KEY,
  communication_id  VARCHAR(64) NOT NULL REFERENCES tra_communications(id) ON DELETE CASCADE,
  subscription_id   VARCHAR(64),
  cesi_id           VARCHAR(64),
  csi_id            VARCHAR(64),
  notification_id   VARCHAR(64),
  created_by        VARCHAR(255),
  created_on        TIMESTAMP NOT NULL DEFAULT now(),
  start_date        TIMESTAMP,
  resolved_on       TIMESTAMP,
  component_name    VARCHAR(255),
  component_id      VARCHAR(255),
  component_type    VARCHAR(255),
  status            VARCHAR(32),
  status_info       VARCHAR(4000)
);

-- Recipients named directly on a communication, message or target.
CREATE TABLE tra_communication_additional_recipients (
  id                BIGSERIAL PRIMARY KEY,
  communication_id  VARCHAR(64) REFERENCES tra_communications(id) ON DELETE CASCADE,
  message_id        VARCHAR(64) REFERENCES tra_communication_messages(id) ON DELETE CASCADE,
  target_id         VARCHAR(64) REFERENCES tra_communication_targets(id) ON DELETE CASCADE,
  email_address     VARCHAR(255),
  sms_address       VARCHAR(64),
  first_name        VARCHAR(255),
  middle_name       VARCHAR(255),
  last_name         VARCHAR(255),
  brevity           VARCHAR(32),
  channel           VARCHAR(32)
);

-- Recipients (type: CommunicationRecipientType); ADMIN recipients are synced from the identity
-- cache, one per identity domain and user.
CREATE TABLE tra_communication_recipients (
  id                       VARCHAR(64) PRIMARY KEY,
  type                     VARCHAR(32) NOT NULL,
  idm_user_name            VARCHAR(255),
  idm_identity_domain_id   VARCHAR(64),
  idm_identity_domain_name VARCHAR(255),
  idm_data_center_id       VARCHAR(64),
  first_name               VARCHAR(255),
  middle_name              VARCHAR(255),
  last_name                VARCHAR(255),
  email_address            VARCHAR(255),
  sms_address              VARCHAR(64),
  phone                    VARCHAR(64),
  url                      VARCHAR(1000),
  timezone                 VARCHAR(64),
  locale                   VARCHAR(64),
  created_by               VARCHAR(255),
  created_on               TIMESTAMP NOT NULL DEFAULT now(),
  modified_by              VARCHAR(255),
  modified_on              TIMESTAMP NOT NULL DEFAULT now()
);
CREATE UNIQUE INDEX tra_communication_recipients_admin
  ON tra_communication_recipients (idm_identity_domain_id, upper(idm_user_name)) WHERE type = 'ADMIN';

-- What a recipient is enrolled to (one of the references), with channel and brevity.
CREATE TABLE tra_communication_recipient_enrollments (
  id                VARCHAR(64) PRIMARY KEY,
  recipient_id      VARCHAR(64) NOT NULL REFERENCES tra_communication_recipients(id) ON DELETE CASCADE,
  target_id         VARCHAR(64) REFERENCES tra_communication_targets(id) ON DELETE CASCADE,
  subscription_id   VARCHAR(64),
  cesi_id           VARCHAR(64),
  csi_id            VARCHAR(64),
  service_id        VARCHAR(255),
  message_id        VARCHAR(64) REFERENCES tra_communication_messages(id) ON DELETE CASCADE,
  communication_id  VARCHAR(64) REFERENCES tra_communications(id) ON DELETE CASCADE,
  channel           VARCHAR(32) NOT NULL,
  brevity           VARCHAR(32) NOT NULL,
  created_by        VARCHAR(255),
  created_on        TIMESTAMP NOT NULL DEFAULT now(),
  modified_by       VARCHAR(255),
  modified_on       TIMESTAMP NOT NULL DEFAULT now()
);

-- Batches of the recipients of a message. A batch is WAITING until a sender claims it
-- (PROCESSING), then PROCESSED or FAILED; the counters add up the time spent and posts made.
CREATE TABLE tra_communication_message_batches (
  id                                VARCHAR(64) PRIMARY KEY,
  message_id                        VARCHAR(64) NOT NULL REFERENCES tra_communication_messages(id) ON DELETE CASCADE,
  batch_number                      BIGINT      NOT NULL,
  status                            VARCHAR(32) NOT NULL DEFAULT 'WAITING'
                                    CHECK (status IN ('WAITING', 'PROCESSING', 'PROCESSED', 'FAILED')),
  status_message                    TEXT,
  created_on                        TIMESTAMP NOT NULL DEFAULT now(),
  modified_on                       TIMESTAMP NOT NULL DEFAULT now(),
  find_targets_elapsed              BIGINT NOT NULL DEFAULT 0,
  find_service_instances_elapsed    BIGINT NOT NULL DEFAULT 0,
  find_recipients_elapsed           BIGINT NOT NULL DEFAULT 0,
  get_data_center_elapsed           BIGINT NOT NULL DEFAULT 0,
  get_communication_elapsed         BIGINT NOT NULL DEFAULT 0,
  get_communication_message_elapsed BIGINT NOT NULL DEFAULT 0,
  get_communication_type_elapsed    BIGINT NOT NULL DEFAULT 0,
  build_payload_elapsed             BIGINT NOT NULL DEFAULT 0,
  email_post_count                  BIGINT NOT NULL DEFAULT 0,
  email_elapsed                     BIGINT NOT NULL DEFAULT 0,
  sms_post_count                    BIGINT NOT NULL DEFAULT 0,
  sms_elapsed                       BIGINT NOT NULL DEFAULT 0,
  rendering_elapsed                 BIGINT NOT NULL DEFAULT 0,
  UNIQUE (message_id, batch_number)
);
CREATE TABLE tra_communication_batch_recipients (
  batch_id      VARCHAR(64) NOT NULL REFERENCES tra_communication_message_batches(id) ON DELETE CASCADE,
  recipient_id  VARCHAR(64) NOT NULL REFERENCES tra_communication_recipients(id) ON DELETE CASCADE,
  PRIMARY KEY (batch_id, recipient_id)
);

-- Message logs written by the sender (status columns: CommunicationMessageLog.MessageLogStatus;
-- batch_target_ids comma separated). Renderings of the request payload go to rendered_message_raw,
-- rendered HTML to rendered_message.
ALTER TABLE tra_communication_message_logs
  ADD COLUMN batch_id          VARCHAR(64) REFERENCES tra_communication_message_batches(id) ON DELETE CASCADE,
  ADD COLUMN recipient_id      VARCHAR(64),
  ADD COLUMN status            VARCHAR(32),
  ADD COLUMN status_email      VARCHAR(32),
  ADD COLUMN status_sms        VARCHAR(32),
  ADD COLUMN status_rendering  VARCHAR(32),
  ADD COLUMN status_message    TEXT,
  ADD COLUMN batch_target_ids  TEXT,
  ADD COLUMN start_date        TIMESTAMP,
  ADD COLUMN end_date          TIMESTAMP,
  ADD COLUMN created_on        TIMESTAMP NOT NULL DEFAULT now();

-- TAS notification events (status ACTIVE, DELETED, ...) and the subscriptions they concern.
CREATE TABLE tra_notifications (
  id           VARCHAR(64) PRIMARY KEY,
  event_type   VARCHAR(64),
  status       VARCHAR(32),
  description  TEXT,
  details      TEXT,
  start_time   TIMESTAMP,
  end_time     TIMESTAMP,
  modified_on  TIMESTAMP NOT NULL DEFAULT now()
);
CREATE TABLE tra_notification_entities (
  notification_id  VARCHAR(64)  NOT NULL REFERENCES tra_notifications(id) ON DELETE CASCADE,
  entity_id        VARCHAR(255) NOT NULL,
  subscription_id  VARCHAR(64),
  PRIMARY KEY (notification_id, entity_id)
);
