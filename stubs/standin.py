#!/usr/bin/env python3
"""Stand-in, on 127.0.0.1:443, for the outside HTTPS services the API calls, chosen by the Host header:
- the WordPress REST API of sn.newsportal.example, sn.news-site.example, sn.media.example, sn.portail-a.example
  and {cc}.portail-b.example: users (DELETE needs force=true and reassign), posts (DELETE moves a post to the
  trash), media (with the files and their -350x196 variant), categories (the project's own list, read from
  src/main/resources/data.sql). SN_NAMES are one SN site under three names, whose links use the first; every
  other host is a site of its own;
- the SMS API sms.tinsight.tech (token, verification code, which smscode always sends, SMS and delivery status);
- the WhatsApp gateway api.ultramsg.com (send a chat message, refused for a number without digits; list what an
  instance sent).
State is kept in memory. Every SMS and WhatsApp message is printed to stdout.
Usage: standin.py [CERT KEY]  (default: target/tls/standin.crt and standin.key under the repository root)
"""
import email.parser
import email.policy
import email.utils
import html
import json
import mimetypes
import re
import secrets
import ssl
import sys
import threading
import unicodedata
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from pathlib import Path
from urllib.parse import parse_qsl, urlsplit

ROOT = Path(__file__).resolve().parent.parent
DATA_SQL = ROOT / "src/main/resources/data.sql"
WP_HOSTS = ["sn.newsportal.example", "sn.news-site.example", "sn.media.example", "sn.portail-a.example"] + [
    cc + ".portail-b.example" for cc in "ca bf bj cd cg ci cm fr ga gn mg ml mr ne tg".split()]
SN_NAMES = ["sn.newsportal.example", "sn.news-site.example", "sn.portail-a.example"]
STATUSES = ("publish", "future", "draft", "pending", "private")
DEFAULT_CATEGORY = 1
LOCK = threading.Lock()


class HttpError(Exception):
    def __init__(self, status, body):
        super().__init__(status)
        self.status, self.body = status, body


def wp_error(status, code, message):
    return HttpError(status, {"code": code, "message": message, "data": {"status": status}})


def say(text):
    print(text, flush=True)


def now():
    return datetime.now(timezone.utc).replace(tzinfo=None, microsecond=0)


def iso(d):
    return d.strftime("%Y-%m-%dT%H:%M:%S")


def slugify(text):
    text = unicodedata.normalize("NFKD", html.unescape(text)).encode("ascii", "ignore").decode().lower()
    return re.sub(r"[^a-z0-9]+", "-", text).strip("-")


def render_title(text):
    """WordPress's rendering of a title: HTML-escaped, typographic apostrophes, ellipses and dashes."""
    text = html.escape(text, quote=False)
    return text.replace("...", "&#8230;").replace(" - ", " &#8211; ").replace("'", "&#8217;")


_CATEGORIES = [None, {}]


def categories():
    """The project's categories ({id: name}) from data.sql, names escaped as WordPress stores them."""
    mtime = DATA_SQL.stat().st_mtime if DATA_SQL.exists() else None
    if mtime != _CATEGORIES[0]:
        sql = DATA_SQL.read_text(encoding="utf-8") if mtime else ""
        found = re.findall(r"(?:SELECT|VALUES\s*\()\s*(\d+)\s*,\s*'((?:[^']|'')*)'", sql, re.I)
        _CATEGORIES[:] = [mtime, {int(i): html.escape(n.replace("''", "'"), quote=False) for i, n in found}]
    return _CATEGORIES[1]


def id_list(value):
    """A scalar, a list or a comma string of ids, as WordPress's wp_parse_id_list."""
    if value is None:
        return []
    items = value if isinstance(value, list) else str(value).split(",")
    try:
        return [int(str(v).strip()) for v in items if str(v).strip() != ""]
    except ValueError:
        raise wp_error(400, "rest_invalid_param", "Invalid parameter(s): list of ids expected")


def pick_fields(obj, fields):
    """WordPress's _fields: keep the named keys (dotted names select nested keys)."""
    if not fields:
        return obj
    out = {}
    for f in [f.strip() for f in fields.split(",") if f.strip()]:
        top, _, rest = f.partition(".")
        if top not in obj:
            continue
        if rest and isinstance(obj[top], dict):
            sub = pick_fields(obj[top], rest)
            out[top] = {**out.get(top, {}), **sub} if isinstance(out.get(top), dict) else sub
        else:
            out[top] = obj[top]
    return out


def parse_date(value, name):
    try:
        d = datetime.fromisoformat(str(value).replace("Z", "+00:00"))
    except ValueError:
        raise wp_error(400, "rest_invalid_param", "Invalid parameter(s): " + name)
    if d.tzinfo:
        d = d.astimezone(timezone.utc).replace(tzinfo=None)
    return d.replace(microsecond=0)


def is_email(value):
    local, at, domain = str(value).rpartition("@")
    return bool(at and re.fullmatch(r"[a-zA-Z0-9!#$%&'*+/=?^_`{|}~.-]+", local)
                and re.fullmatch(r"[a-zA-Z0-9-]+(\.[a-zA-Z0-9-]+)+", domain))


def safe_file_name(name):
    stem, dot, ext = name.rpartition(".")
    if not dot:
        stem, ext = name, ""
    stem = re.sub(r"[^A-Za-z0-9_-]+", "-", unicodedata.normalize("NFKD", stem).encode("ascii", "ignore").decode())
    stem = re.sub(r"-+", "-", stem).strip("-") or "unnamed-file"
    ext = re.sub(r"[^A-Za-z0-9]", "", ext).lower()
    return stem + ("." + ext if ext else "")


class Site:
    """One WordPress site: users, posts and media (posts and media share one id sequence, as in wp_posts)."""

    def __init__(self, host):
        self.host = host
        self.users, self.posts, self.media, self.files = {}, {}, {}, {}
        self.next_user, self.next_post = 1, 1

    # users
    def user_json(self, u):
        return {"id": u["id"], "username": u["username"], "name": u["name"], "first_name": u["first_name"],
                "last_name": u["last_name"], "email": u["email"], "url": "", "description": "",
                "link": "https://%s/author/%s/" % (self.host, u["slug"]), "locale": "fr_FR",
                "nickname": u["username"], "slug": u["slug"], "roles": ["author"],
                "registered_date": iso(u["registered"]) + "+00:00", "avatar_urls": {}}

    def create_user(self, p):
        for f in ("username", "email", "password"):
            if not str(p.get(f) or "").strip():
                raise wp_error(400, "rest_missing_callback_param", "Missing parameter(s): " + f)
        if not is_email(p["email"]):
            raise wp_error(400, "rest_invalid_param", "Invalid parameter(s): email")
        if any(u["username"].lower() == str(p["username"]).lower() for u in self.users.values()):
            raise wp_error(500, "existing_user_login", "Sorry, that username already exists!")
        if any(u["email"].lower() == str(p["email"]).lower() for u in self.users.values()):
            raise wp_error(500, "existing_user_email", "Sorry, that email address is already used!")
        u = {"id": self.next_user, "username": str(p["username"]), "email": str(p["email"]),
             "password": str(p["password"]), "first_name": "", "last_name": "", "name": str(p["username"]),
             "slug": slugify(str(p["username"])) or str(self.next_user), "registered": now()}
        self.next_user += 1
        self.users[u["id"]] = u
        self.update_user(u["id"], p)
        return 201, self.user_json(u)

    def update_user(self, uid, p):
        u = self.users.get(uid)
        if u is None:
            raise wp_error(404, "rest_user_invalid_id", "Invalid user ID.")
        if "email" in p and p["email"] is not None and not is_email(p["email"]):
            raise wp_error(400, "rest_invalid_param", "Invalid parameter(s): email")
        for f in ("first_name", "last_name", "name", "email", "password"):
            if p.get(f) is not None:
                u[f] = str(p[f])
        return 200, self.user_json(u)

    def delete_user(self, uid):
        u = self.users.pop(uid, None)
        if u is None:
            raise wp_error(404, "rest_user_invalid_id", "Invalid user ID.")
        return 200, {"deleted": True, "previous": self.user_json(u)}

    # posts
    def post_json(self, p):
        cats = categories()
        if p["status"] == "publish":
            first = p["categories"][0] if p["categories"] else DEFAULT_CATEGORY
            cat_slug = slugify(cats.get(first, "")) or "non-classe"
            link = "https://%s/%s/%s/" % (self.host, cat_slug, p["slug"])
        else:
            link = "https://%s/?p=%d" % (self.host, p["id"])
        return {"id": p["id"], "date": iso(p["date"]), "date_gmt": iso(p["date"]), "modified": iso(p["modified"]),
                "modified_gmt": iso(p["modified"]), "slug": p["slug"], "status": p["status"], "type": "post",
                "link": link, "title": {"rendered": render_title(p["title"])},
                "content": {"rendered": p["content"], "protected": False}, "author": p["author"],
                "featured_media": p["featured_media"], "categories": list(p["categories"]), "tags": []}

    def unique_slug(self, base, pid):
        base = base or str(pid)
        taken = {q["slug"] for q in self.posts.values() if q["id"] != pid}
        slug, n = base, 2
        while slug in taken:
            slug, n = "%s-%d" % (base, n), n + 1
        return slug

    def get_post(self, pid):
        if pid not in self.posts:
            raise wp_error(404, "rest_post_invalid_id", "Invalid post ID.")
        return self.posts[pid]

    def create_post(self, p):
        if not any(str(p.get(f) or "").strip() for f in ("title", "content", "excerpt")):
            raise wp_error(400, "empty_content", "Content, title, and excerpt are empty.")
        t = now()
        post = {"id": self.next_post, "date": t, "date_set": False, "modified": t, "status": "draft",
                "title": "", "content": "", "author": 1, "categories": [DEFAULT_CATEGORY], "featured_media": 0,
                "slug": ""}
        self.next_post += 1
        self.apply_post(post, p)
        self.posts[post["id"]] = post
        return 201, self.post_json(post)

    def update_post(self, pid, p):
        post = self.get_post(pid)
        self.apply_post(post, p)
        post["modified"] = now()
        return 200, self.post_json(post)

    def trash_post(self, pid):
        post = self.get_post(pid)
        if post["status"] == "trash":
            raise wp_error(410, "rest_already_trashed", "The post has already been deleted.")
        post["status"], post["modified"] = "trash", now()
        return 200, self.post_json(post)

    def apply_post(self, post, p):
        status = p.get("status")
        if status is not None and status not in STATUSES:
            raise wp_error(400, "rest_invalid_param", "Invalid parameter(s): status")
        for f in ("title", "content"):
            v = p.get(f)
            if isinstance(v, dict):
                v = v.get("raw")
            if v is not None:
                post[f] = str(v)
        if p.get("author") is not None:
            post["author"] = id_list(p["author"])[0]
        if p.get("categories") is not None:
            known = set(categories()) | {DEFAULT_CATEGORY}
            post["categories"] = [c for c in id_list(p["categories"]) if c in known] or [DEFAULT_CATEGORY]
        if p.get("featured_media") is not None:
            post["featured_media"] = id_list(p["featured_media"])[0]
        for f in ("date", "date_gmt"):
            if p.get(f):
                post["date"], post["date_set"] = parse_date(p[f], f), True
        if status == "publish" and not post["date_set"]:
            post["date"], post["date_set"] = now(), True
        if status is not None:
            post["status"] = status
        post["slug"] = self.unique_slug(slugify(str(p.get("slug") or post["slug"] or post["title"])), post["id"])

    def list_posts(self, q):
        statuses = [s for s in q.get("status", "publish").split(",") if s]
        items = [p for p in self.posts.values() if "any" in statuses or p["status"] in statuses]
        if q.get("after"):
            after = parse_date(q["after"], "after")
            items = [p for p in items if p["date"] > after]
        if q.get("before"):
            before = parse_date(q["before"], "before")
            items = [p for p in items if p["date"] < before]
        cats = id_list(q.get("categories"))
        if cats:
            items = [p for p in items if set(p["categories"]) & set(cats)]
        include = id_list(q.get("include"))
        if include:
            items = [p for p in items if p["id"] in include]
        if q.get("author"):
            authors = id_list(q["author"])
            items = [p for p in items if p["author"] in authors]
        orderby = q.get("orderby", "date")
        if orderby not in ("date", "id", "title", "modified", "include"):
            raise wp_error(400, "rest_invalid_param", "Invalid parameter(s): orderby")
        key = {"date": lambda p: (p["date"], p["id"]), "id": lambda p: p["id"], "title": lambda p: p["title"],
               "modified": lambda p: (p["modified"], p["id"]),
               "include": lambda p: include.index(p["id"]) if p["id"] in include else 0}[orderby]
        items.sort(key=key, reverse=q.get("order", "desc") == "desc")
        return [self.post_json(p) for p in items]

    # media
    def media_json(self, m):
        url = "https://%s/wp-content/uploads/%s" % (self.host, m["file"])
        return {"id": m["id"], "date": iso(m["date"]), "date_gmt": iso(m["date"]), "slug": m["slug"],
                "status": "inherit", "type": "attachment", "link": url, "title": {"rendered": m["slug"]},
                "author": 1, "guid": {"rendered": url}, "media_type": "image" if m["mime"].startswith("image/")
                else "file", "mime_type": m["mime"], "source_url": url, "post": m["post"]}

    def create_media(self, p, files):
        if "file" not in files:
            raise wp_error(400, "rest_upload_no_data", "No data supplied.")
        filename, data = files["file"]
        name = safe_file_name(filename or "file")
        stem, dot, ext = name.rpartition(".")
        if not dot:
            stem, ext = name, ""
        n = 1
        while name in self.files:
            name, n = "%s-%d%s" % (stem, n, "." + ext if ext else ""), n + 1
        post_id = id_list(p.get("post"))[0] if id_list(p.get("post")) else 0
        mime = mimetypes.guess_type(name)[0] or "application/octet-stream"
        m = {"id": self.next_post, "file": name, "mime": mime, "post": post_id or None, "date": now(),
             "slug": slugify(name.rsplit(".", 1)[0])}
        self.next_post += 1
        self.media[m["id"]] = m
        self.files[name] = data
        post = self.posts.get(post_id)
        if post is not None and not post["featured_media"] and mime.startswith("image/"):
            post["featured_media"] = m["id"]
        return 201, self.media_json(m)

    def list_media(self, q):
        items = sorted(self.media.values(), key=lambda m: (m["date"], m["id"]), reverse=q.get("order", "desc") == "desc")
        include = id_list(q.get("include"))
        if include:
            items = [m for m in items if m["id"] in include]
        if q.get("parent"):
            items = [m for m in items if m["post"] in id_list(q["parent"])]
        return [self.media_json(m) for m in items]

    def upload(self, name):
        """Bytes of an uploaded file; NAME-350x196.EXT, the size that WordPress makes of an image
        NAME.EXT, is served from NAME.EXT."""
        if name in self.files:
            return self.files[name], mimetypes.guess_type(name)[0] or "application/octet-stream"
        prefix, dot, ext = name.rpartition(".")
        if dot and prefix.endswith("-350x196"):
            f = prefix[:-len("-350x196")] + "." + ext
            if f in self.files and (mimetypes.guess_type(f)[0] or "").startswith("image/"):
                return self.files[f], mimetypes.guess_type(f)[0]
        return None, None


def paginate(items, q):
    try:
        per_page, page = int(q.get("per_page", 10)), int(q.get("page", 1))
    except ValueError:
        raise wp_error(400, "rest_invalid_param", "Invalid parameter(s): per_page, page")
    if not 1 <= per_page <= 100 or page < 1:
        raise wp_error(400, "rest_invalid_param", "Invalid parameter(s): per_page must be between 1 and 100")
    pages = -(-len(items) // per_page)
    if page > 1 and page > pages:
        raise wp_error(400, "rest_post_invalid_page_number",
                       "The page number requested is larger than the number of pages available.")
    headers = {"X-WP-Total": str(len(items)), "X-WP-TotalPages": str(pages)}
    return items[(page - 1) * per_page: page * per_page], headers


def wordpress(site, method, path, q, p, files, authorized):
    m = re.fullmatch(r"(?:/wp-json)?/wp/v2/(users|posts|media|categories)(?:/(\d+))?/?", path)
    if not m:
        if method == "GET" and path.startswith("/wp-content/uploads/"):
            data, mime = site.upload(path[len("/wp-content/uploads/"):])
            if data is not None:
                return 200, data, {"Content-Type": mime}
        raise wp_error(404, "rest_no_route", "No route was found matching the URL and request method.")
    kind, ident = m.group(1), int(m.group(2)) if m.group(2) else None
    if not path.startswith("/wp-json/"):
        raise wp_error(404, "rest_no_route", "No route was found matching the URL and request method.")
    if method != "GET" and not authorized:
        raise wp_error(401, "rest_cannot_create", "Sorry, you are not allowed to do that.")
    fields, headers = q.get("_fields"), {}
    if kind == "users" and ident is None and method == "POST":
        status, body = site.create_user(p)
    elif kind == "users" and ident is not None and method in ("POST", "PUT", "PATCH"):
        status, body = site.update_user(ident, p)
    elif kind == "users" and ident is not None and method == "DELETE":
        if q.get("force") not in ("true", "1"):
            raise wp_error(501, "rest_trash_not_supported", "Users do not support trashing. Set 'force' to true to delete.")
        if "reassign" not in q:
            raise wp_error(400, "rest_missing_callback_param", "Missing parameter(s): reassign")
        status, body = site.delete_user(ident)
    elif kind == "posts" and ident is None and method == "POST":
        status, body = site.create_post(p)
    elif kind == "posts" and ident is None and method == "GET":
        body, headers = paginate(site.list_posts(q), q)
        status = 200
    elif kind == "posts" and method == "GET":
        status, body = 200, site.post_json(site.get_post(ident))
    elif kind == "posts" and method in ("POST", "PUT", "PATCH"):
        status, body = site.update_post(ident, p)
    elif kind == "posts" and method == "DELETE":
        status, body = site.trash_post(ident)
    elif kind == "media" and ident is None and method == "POST":
        status, body = site.create_media(p, files)
    elif kind == "media" and ident is None and method == "GET":
        body, headers = paginate(site.list_media(q), q)
        status = 200
    elif kind == "media" and method == "GET":
        if ident not in site.media:
            raise wp_error(404, "rest_post_invalid_id", "Invalid post ID.")
        status, body = 200, site.media_json(site.media[ident])
    elif kind == "categories" and ident is None and method == "GET":
        counts = {}
        for post in site.posts.values():
            if post["status"] == "publish":
                for c in post["categories"]:
                    counts[c] = counts.get(c, 0) + 1
        include = id_list(q.get("include"))
        items = [{"id": i, "count": counts.get(i, 0), "description": "",
                  "link": "https://%s/%s/" % (site.host, slugify(n)), "name": n, "slug": slugify(n),
                  "taxonomy": "category", "parent": 0}
                 for i, n in sorted(categories().items(), key=lambda kv: slugify(kv[1]))
                 if not include or i in include]
        body, headers = paginate(items, q)
        status = 200
    else:
        raise wp_error(404, "rest_no_route", "No route was found matching the URL and request method.")
    if method == "GET":
        body = [pick_fields(b, fields) for b in body] if isinstance(body, list) else pick_fields(body, fields)
    return status, body, headers


class Sms:
    """sms.tinsight.tech: tokens, verification codes and sent SMS."""

    def __init__(self):
        self.tokens, self.codes, self.sent = {}, {}, {}

    def handle(self, method, path, q, p, auth):
        if method != "POST":
            raise HttpError(405, {"detail": 'Method "%s" not allowed.' % method})
        if path == "/auth2/get_token_auth/":
            if not p.get("username") or not p.get("password"):
                raise HttpError(400, {"non_field_errors": ["Unable to log in with provided credentials."]})
            token = next((t for t, u in self.tokens.items() if u == p["username"]), None) or secrets.token_hex(20)
            self.tokens[token] = p["username"]
            return 200, {"token": token}
        if path not in ("/apiv2/smscode/", "/apiv2/verify_code/", "/apiv2/sms/"):
            raise HttpError(404, {"detail": "Not found."})
        kind, _, token = auth.partition(" ")
        if not auth:
            raise HttpError(401, {"detail": "Authentication credentials were not provided."})
        if kind != "Token" or token not in self.tokens:
            raise HttpError(401, {"detail": "Invalid token."})
        if path == "/apiv2/sms/" and "id" in q:
            sms = self.sent.get(q["id"])
            if sms is None:
                return 404, []
            return 200, [{"id": sms["id"], "number": sms["number"], "status": "delivered"}]
        number = p.get("number") if path == "/apiv2/sms/" and p.get("number") else p.get("phone_number")
        if not number:
            raise HttpError(400, {"phone_number": ["This field is required."]})
        number = str(number)
        if path == "/apiv2/verify_code/":
            if p.get("code") is not None and self.codes.get(number) == str(p["code"]).strip():
                del self.codes[number]
                return 200, {"code": 200, "message": "Le code a été validé"}
            return 200, {"code": 400, "message": "Code invalide"}
        if path == "/apiv2/smscode/":
            code = "".join(secrets.choice("0123456789") for _ in range(secrets.choice((4, 5, 6))))
            self.codes[number] = code
            self.send(number, "Votre code de validation est : " + code, "SMS (code)")
            return 200, {"phone_number": number, "status": "sent", "message": "Code envoyé"}
        if not p.get("message"):
            raise HttpError(400, {"message": ["This field is required."]})
        sms = self.send(number, str(p["message"]), "SMS")
        return 200, {"id": sms["id"], "status": "sent", "message": "Message envoyé"}

    def send(self, number, text, kind):
        sms = {"id": len(self.sent) + 1, "number": number, "message": text}
        self.sent[str(sms["id"])] = sms
        say("===== %s #%d to %s =====\n%s\n===== end of SMS #%d =====" % (kind, sms["id"], number, text, sms["id"]))
        return sms


class UltraMsg:
    """api.ultramsg.com: chat messages per instance."""

    def __init__(self):
        self.messages = {}

    def handle(self, method, path, q, p):
        m = re.fullmatch(r"/([^/]+)/messages(/chat)?/?", path)
        if not m:
            raise HttpError(404, {"error": "not found"})
        instance, sent = m.group(1), self.messages.setdefault(m.group(1), [])
        if not (p.get("token") or q.get("token")):
            raise HttpError(401, {"error": "Wrong token. Please provide token as a GET parameter."})
        if m.group(2) and method == "POST":
            to, body = p.get("to") or q.get("to"), p.get("body") or q.get("body")
            if not to or not body:
                raise HttpError(400, {"error": [{"to" if not to else "body": "is Required"}]})
            to = str(to) if "@" in str(to) else re.sub(r"\D", "", str(to)) + "@c.us"
            if to.startswith("@"):
                raise HttpError(400, {"error": [{"to": "invalid number"}]})
            msg = {"id": len(sent) + 1, "referenceId": "", "from": "", "to": to, "body": str(body),
                   "priority": 10, "message_id": "", "ack": "server", "type": "chat",
                   "created_at": int(datetime.now(timezone.utc).timestamp()), "sent_at": "", "status": "sent"}
            sent.append(msg)
            say("===== WhatsApp #%d via UltraMsg instance %s to %s =====\n%s\n===== end of WhatsApp #%d ====="
                % (msg["id"], instance, to, body, msg["id"]))
            return 200, {"sent": "true", "message": "ok", "id": msg["id"]}
        if not m.group(2) and method == "GET":
            items = [x for x in sent if q.get("status", "all") in ("all", x["status"])
                     and (not q.get("to") or x["to"] == q["to"]) and (not q.get("id") or str(x["id"]) == q["id"])]
            items.sort(key=lambda x: x["id"], reverse=q.get("sort") == "desc")
            limit, page = min(int(q.get("limit", 100)), 100), max(int(q.get("page", 1)), 1)
            return 200, {"total": len(items), "limit": limit, "page": page, "pages": -(-len(items) // limit),
                         "messages": items[(page - 1) * limit: page * limit]}
        raise HttpError(405, {"error": "method not allowed"})


SITES = {h: Site(h) for h in WP_HOSTS}
SITES.update(dict.fromkeys(SN_NAMES, SITES[SN_NAMES[0]]))
SMS, ULTRAMSG = Sms(), UltraMsg()


def parse_body(headers, raw):
    """Request parameters and uploaded files from a JSON, form or multipart body."""
    ctype = headers.get("Content-Type", "")
    if not raw:
        return {}, {}
    if "multipart/form-data" in ctype:
        msg = email.parser.BytesParser(policy=email.policy.HTTP).parsebytes(
            b"Content-Type: " + ctype.encode("latin-1") + b"\r\n\r\n" + raw)
        params, files = {}, {}
        for part in msg.iter_parts():
            name = part.get_param("name", header="content-disposition")
            data = part.get_payload(decode=True) or b""
            filename = part.get_param("filename", header="content-disposition")
            if filename is not None:
                filename = email.utils.collapse_rfc2231_value(filename)
                filename = filename.encode("utf-8", "surrogateescape").decode("utf-8", "replace")
                files[name] = (filename, data)
            else:
                text = data.decode("utf-8", "replace").strip()
                try:
                    params[name] = json.loads(text) if "json" in part.get_content_type() else text
                except ValueError:
                    params[name] = text
        return params, files
    text = raw.decode("utf-8", "replace")
    if "application/x-www-form-urlencoded" in ctype:
        return dict(parse_qsl(text, keep_blank_values=True)), {}
    try:
        body = json.loads(text)
    except ValueError:
        raise HttpError(400, {"code": "rest_invalid_json", "message": "Invalid JSON body passed.", "data": {"status": 400}})
    return (body if isinstance(body, dict) else {}), {}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"
    server_version = "standin"

    def log_message(self, fmt, *args):
        say("%s %s" % (self.headers.get("Host", "-") if self.headers else "-", fmt % args))

    def read_body(self):
        if "chunked" in self.headers.get("Transfer-Encoding", "").lower():
            chunks = []
            while True:
                size = int(self.rfile.readline().split(b";")[0].strip() or b"0", 16)
                if size == 0:
                    while self.rfile.readline() not in (b"\r\n", b"\n", b""):
                        pass
                    return b"".join(chunks)
                chunks.append(self.rfile.read(size))
                self.rfile.readline()
        return self.rfile.read(int(self.headers.get("Content-Length") or 0))

    def reply(self, status, body, headers=None):
        if isinstance(body, bytes):
            data = body
        else:
            data = json.dumps(body, ensure_ascii=False, separators=(",", ":")).encode("utf-8")
            headers = {"Content-Type": "application/json; charset=UTF-8", **(headers or {})}
        self.send_response(status)
        for k, v in (headers or {}).items():
            self.send_header(k, v)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def handle_any(self):
        raw = self.read_body()
        host = self.headers.get("Host", "").split(":")[0].lower()
        url = urlsplit(self.path)
        q = dict(parse_qsl(url.query, keep_blank_values=True))
        auth = self.headers.get("Authorization", "").strip()
        try:
            p, files = parse_body(self.headers, raw)
            with LOCK:
                if host in SITES:
                    status, body, headers = wordpress(SITES[host], self.command, url.path, q, {**q, **p}, files, bool(auth))
                elif host == "sms.tinsight.tech":
                    (status, body), headers = SMS.handle(self.command, url.path, q, p, auth), {}
                elif host == "api.ultramsg.com":
                    (status, body), headers = ULTRAMSG.handle(self.command, url.path, q, p), {}
                else:
                    raise HttpError(421, {"error": "no stand-in for host " + host})
        except HttpError as e:
            status, body, headers = e.status, e.body, {}
        except Exception as e:  # a request the stand-in cannot read
            say("error on %s %s: %r" % (self.command, self.path, e))
            status, body, headers = 500, {"error": repr(e)}, {}
        self.reply(status, body, headers)

    do_GET = do_POST = do_PUT = do_PATCH = do_DELETE = do_HEAD = handle_any


class Server(ThreadingHTTPServer):
    daemon_threads = True

    def handle_error(self, request, client_address):
        say("connection from %s failed: %s" % (client_address[0], sys.exc_info()[1]))


def main():
    tls = ROOT / "target/tls"
    cert, key = (sys.argv[1], sys.argv[2]) if len(sys.argv) > 2 else (tls / "standin.crt", tls / "standin.key")
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    server = Server(("127.0.0.1", 443), Handler)
    server.socket = context.wrap_socket(server.socket, server_side=True, do_handshake_on_connect=False)
    say("stand-in listening on https://127.0.0.1:443 for %s, sms.tinsight.tech, api.ultramsg.com" % ", ".join(WP_HOSTS))
    server.serve_forever()


if __name__ == "__main__":
    main()
