#!/usr/bin/env python3
"""STAND-IN for the two servers that the code calls; it is neither of them.

- The recharge portal (https, host admin.service.example): Minks_Payout.
- The AEPS provider (https, host prod-mt-api.aeps-provider.example): sdk/agent/<id>, sdk/register_agent,
  sdk/update_agent, sdk/create_txn_req_id, transactionStatus and sdk/fail_txn.

It listens on 127.0.0.1:443; the test and run JVMs reach it through a hosts file and a trust store
(see prepare.sh). It loads its users, developer credentials and agents from the data file it is given,
checks what it is sent against them and keeps what changes in memory for the life of the process.

Usage: server.py DATA_FILE CERT_FILE KEY_FILE   (prints "ready" once it listens)
"""
import json
import re
import ssl
import sys
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

with open(sys.argv[1]) as f:
    data = json.load(f)
lock = threading.Lock()
txns = {}  # aeps_txn_id -> the transaction it names
AEPS = "/api/v1/aeps/"
# The registration fields an agent's record takes from the wizard, and those it cannot go without.
AGENT_FIELDS = ("name", "email_id", "dob", "address", "area", "city", "district", "state_id", "state", "pin_code",
                "company_name", "alternate_mobile_no", "shop_address", "shop_area", "shop_city", "shop_district",
                "shop_state_id", "shop_state", "shop_pin_code", "pan_no", "pan_image", "aadhar_card_no",
                "aadhar_card_img", "aadhar_card_img_backside", "driving_license_no", "driving_license_image",
                "mobile")
REQUIRED = ("name", "mobile", "pan_no", "aadhar_card_no")


def fail(message):
    return {"status": "fail", "message": message}


def amount_of(value):
    try:
        amount = float(value)
    except (TypeError, ValueError):
        return None
    return amount if amount > 0 else None


def payout(q):
    user = next((u for u in data["users"] if u["MobileNo"] == q.get("MobileNo")), None)
    if user is None or user["Password"] != q.get("Password") or user["AuthKey"] != q.get("AuthKey"):
        return {"Message": "Invalid Login Details."}
    amount = amount_of(q.get("Amount"))
    if amount is None:
        return {"Message": "Invalid Amount."}
    if amount > user["Balance"]:
        return {"Message": "Insufficient Balance. Available Balance Rs %.2f" % user["Balance"]}
    user["Balance"] -= amount
    return {"Message": "Payout Request of Rs %.2f Accepted. Available Balance Rs %.2f" % (amount, user["Balance"])}


def agent(agent_id):
    record = data["agents"].get(agent_id)
    if record is None:
        return {"error": True, "message": "Agent not Found"}
    details = dict(record, state_details={"id": int(record["state_id"]), "name": record["state"]},
                   shop_state_details={"id": int(record["shop_state_id"]), "name": record["shop_state"]})
    details.pop("auth", None)
    return {"status": "success", "message": "Success", "data": details}


def register(body, update):
    agent_id = body.get("partner_agent_id") or ""
    known = agent_id in data["agents"]
    if not agent_id or known != update:
        return fail("Agent already Registered" if known else "Agent not Found")
    missing = [k for k in REQUIRED if not str(body.get(k) or "").strip()]
    if missing:
        return fail("Missing " + ", ".join(missing))
    if not re.fullmatch("[A-Z]{5}[0-9]{4}[A-Z]", body["pan_no"]):
        return fail("Invalid PAN Number")
    record = data["agents"].setdefault(agent_id, {"agent_id": "FP" + agent_id})
    record.update({k: body.get(k) or "" for k in AGENT_FIELDS})
    record.update(fingpay_aeps_approval_status="PROCESSING", aeps_approval_remark="Under Review")
    return {"status": "success", "message": "Agent Details Submitted"}


def create_txn(body):
    record = data["agents"].get(body.get("partner_agent_id"))
    if record is None or record.get("fingpay_aeps_approval_status") != "APPROVED":
        return fail("Agent is not Approved")
    if not body.get("txn_req_id") or any(t["txn_req_id"] == body["txn_req_id"] for t in txns.values()):
        return fail("Invalid or Duplicate txn_req_id")
    if body.get("txn_type") not in ("WITHDRAWAL", "BALANCE_ENQUIRY"):
        return fail("Invalid Transaction Type")
    if body["txn_type"] == "WITHDRAWAL" and amount_of(body.get("amount")) is None:
        return fail("Invalid Amount")
    txn_id = "AEPS%08d" % (len(txns) + 1)
    txns[txn_id] = {key: body.get(key) for key in ("txn_req_id", "partner_agent_id", "amount", "txn_type")}
    return {"status": "success", "message": "Success", "data": {"aeps_txn_id": txn_id, "auth": record["auth"]}}


def transaction_status(q):
    found = [(i, t) for i, t in txns.items() if t["txn_req_id"] == q.get("txn_req_id")]
    if not found:
        return fail("Transaction not Found")
    txn_id, txn = found[0]
    txn["status"] = "SUCCESS"
    return {"status": "success", "message": "Transaction Successful",
            "data": {"aeps_txn_id": txn_id, "txn_req_id": txn["txn_req_id"], "amount": txn["amount"]}}


def fail_txn(body):
    txn = txns.get(body.get("aeps_txn_id"))
    if txn is None:
        return fail("Transaction not Found")
    txn.update(status="FAILED", amount=body.get("amount"), remark=body.get("remark"))
    return {"status": "success", "message": "Transaction Updated"}


class Handler(BaseHTTPRequestHandler):
    def do_GET(self):
        self.route()

    def do_POST(self):
        self.route()

    def route(self):
        url = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(url.query).items()}
        length = int(self.headers.get("Content-Length") or 0)
        body = json.loads(self.rfile.read(length) or b"{}")
        name = url.path[len(AEPS):] if url.path.startswith(AEPS) else None
        post = self.command == "POST"
        with lock:
            if url.path.endswith("/SolnoNia_AEPS.asmx/Minks_Payout"):
                reply = payout(q)
            elif name is None:
                return self.send_error(404)
            elif (self.headers.get("developer_key"), self.headers.get("developer_pass")) not in \
                    [(d["developer_key"], d["developer_pass"]) for d in data["developers"]]:
                reply = {"error": True, "message": "Invalid Developer Credentials"}
            elif not post and name.startswith("sdk/agent/"):
                reply = agent(name[len("sdk/agent/"):])
            elif post and name in ("sdk/register_agent", "sdk/update_agent"):
                reply = register(body, name == "sdk/update_agent")
            elif post and name == "sdk/create_txn_req_id":
                reply = create_txn(body)
            elif not post and name == "transactionStatus":
                reply = transaction_status(q)
            elif post and name == "sdk/fail_txn":
                reply = fail_txn(body)
            else:
                return self.send_error(404)
        out = json.dumps(reply).encode()
        self.send_response(200)
        self.send_header("Content-Type", "application/json")
        self.send_header("Content-Length", str(len(out)))
        self.end_headers()
        self.wfile.write(out)

    def log_message(self, fmt, *args):
        sys.stderr.write("stub server: " + fmt % args + "\n")


https = ThreadingHTTPServer(("127.0.0.1", 443), Handler)
context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
context.load_cert_chain(sys.argv[2], sys.argv[3])
https.socket = context.wrap_socket(https.socket, server_side=True)
print("ready", flush=True)
https.serve_forever()
