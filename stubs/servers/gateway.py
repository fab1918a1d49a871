# Stand-in for the API gateway admin APIs: Kong admin (+ garralin-token-auth plugin endpoint) and Netty gateway admin, in memory.
import json, sys, threading, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

NF = {'message': 'Not found'}
KEYS = {'services': 'name', 'routes': 'name', 'consumers': 'username', 'upstreams': 'name',
        'plugins': None, 'acls': None, 'key-auth': None, 'targets': 'target'}
REQUIRED = {'services': 'host', 'plugins': 'name', 'acls': 'group', 'targets': 'target'}
PARENT = {'services': 'service', 'routes': 'route', 'consumers': 'consumer', 'upstreams': 'upstream'}
DEFAULTS = {
    'services': {'protocol': 'http', 'port': 80, 'path': None, 'retries': 5, 'connect_timeout': 60000,
                 'write_timeout': 60000, 'read_timeout': 60000, 'tags': None, 'enabled': True},
    'routes': {'hosts': None, 'strip_path': True, 'preserve_host': False, 'regex_priority': 0, 'tags': None,
               'protocols': ['http', 'https']},
    'plugins': {'enabled': True, 'config': {}, 'service': None, 'route': None, 'consumer': None,
                'protocols': ['grpc', 'grpcs', 'http', 'https']},
    'upstreams': {'algorithm': 'round-robin', 'hash_on': 'none', 'slots': 10000, 'tags': None},
    'targets': {'weight': 100}}


def err(code, name, msg, fields):
    return 409 if code == 5 else 400, {'code': code, 'name': name, 'message': msg, 'fields': fields}


class Kong:
    """Kong 2.x admin API; GET/DELETE queries (the client sends ?%7B%7D) are ignored except on /garralin-token-auth."""

    def __init__(self):
        self.db = {c: {} for c in KEYS}
        self.auth = {'services': {}, 'tokens': {}}
        for n in ('wmts', 'mapserver'):
            self.create('services', {'name': n, 'host': '127.0.0.1', 'port': 8080})

    def find(self, coll, key):
        d, k = self.db[coll], KEYS[coll]
        return d.get(key) or next((o for o in d.values() if k and o.get(k) == key), None)

    def resolve(self, o):
        for fk, coll in (('service', 'services'), ('route', 'routes'), ('consumer', 'consumers')):
            ref = o.get(fk)
            if isinstance(ref, (str, dict)):
                found = self.find(coll, ref if isinstance(ref, str) else ref.get('id') or ref.get('name'))
                if not found:
                    return err(2, 'schema violation', fk + ' not found', {fk: ref})
                o[fk] = {'id': found['id']}

    def create(self, coll, body):
        k, req = KEYS[coll], REQUIRED.get(coll)
        if req and not body.get(req):
            return err(2, 'schema violation', 'schema violation (%s: required field missing)' % req, {req: 'required field missing'})
        if k and body.get(k) and coll != 'targets' and self.find(coll, body[k]):
            return err(5, 'unique constraint violation', 'UNIQUE violation detected on \'{%s="%s"}\'' % (k, body[k]), {k: body[k]})
        o = dict(DEFAULTS.get(coll, {}), **body, id=str(uuid.uuid4()), created_at=int(time.time()))
        if coll == 'key-auth':
            o.setdefault('key', uuid.uuid4().hex)
        return self.resolve(o) or self.save(coll, o, 201)

    def save(self, coll, o, code):
        o['updated_at'] = int(time.time())
        self.db[coll][o['id']] = o
        return code, o

    def handle(self, m, path, query, raw):
        parts = [p for p in path.split('/') if p]
        body = json.loads(raw) if raw.strip() else {}
        if parts == ['garralin-token-auth']:
            return self.token_auth(m, query, body)
        if not parts or parts[0] not in KEYS:
            return 404, NF
        coll = parts[0]
        if len(parts) == 1:
            if m == 'GET':
                return 200, {'data': list(self.db[coll].values()), 'next': None}
            return self.create(coll, body) if m == 'POST' else (405, {'message': 'Method not allowed'})
        obj = self.find(coll, parts[1])
        if len(parts) == 2:
            if m == 'GET':
                return (200, obj) if obj else (404, NF)
            if m == 'DELETE':
                obj and self.db[coll].pop(obj['id'])
                return 204, None
            if not obj:  # PUT/PATCH of a missing entity creates it (PUT) or fails (PATCH)
                return self.create(coll, dict(body, **{KEYS[coll]: parts[1]})) if m == 'PUT' else (404, NF)
            o = dict(obj, **body)
            return self.resolve(o) or self.save(coll, o, 200)
        fk, child = PARENT.get(coll), parts[2]
        if not obj or not fk or child not in KEYS:
            return 404, NF
        mine = {i: o for i, o in self.db[child].items() if (o.get(fk) or {}).get('id') == obj['id']}
        if len(parts) == 3:
            if m == 'GET':
                return 200, {'data': list(mine.values()), 'next': None}
            return self.create(child, dict(body, **{fk: {'id': obj['id']}})) if m == 'POST' else (405, {})
        sub = mine.get(parts[3]) or next((o for o in mine.values() if o.get(KEYS[child] or 'id') == parts[3]), None)
        if not sub:
            return 404, NF
        if len(parts) == 4 and m == 'DELETE':
            self.db[child].pop(sub['id'])
        elif not (len(parts) == 5 and parts[4] in ('healthy', 'unhealthy') and m == 'POST'):
            return (200, sub) if len(parts) == 4 and m == 'GET' else (405, {})
        return 204, None

    def token_auth(self, m, query, body):
        """Service infos (handleType service, keyed by route id) and tokens (keyed by id or token-route_id)."""
        if m == 'GET':
            return 200, self.auth
        if m == 'DELETE':
            q = dict((p.split('=', 1) + [''])[:2] for p in query.split('&') if p)
            q = {k: unquote(v) for k, v in q.items()}
            if 'routeid' in q:
                self.auth['services'].pop(q['routeid'], None)
                self.auth['tokens'] = {k: t for k, t in self.auth['tokens'].items() if t.get('route_id') != q['routeid']}
            self.auth['tokens'].pop(q.get('key'), None)
            return 200, {}
        if m not in ('POST', 'PUT'):
            return 405, {}
        if body.get('handleType') == 'service':
            if not body.get('id'):
                return 400, {'message': 'id is required'}
            self.auth['services'][body['id']] = body
        else:
            self.auth['tokens'][body.get('id') or '%s-%s' % (body.get('token'), body.get('route_id'))] = body
        return 201 if m == 'POST' else 200, body


def after(raw, key):
    if not raw.startswith(key + '='):
        raise ValueError('缺少参数' + key)
    return raw[len(key) + 1:]


def with_token(raw, key):
    """Raw (not URL-encoded) two-key form body key=...&token=...; returns (value of key, token)."""
    if raw.startswith('token='):
        i = raw.index('&' + key + '=')
        return raw[i + len(key) + 2:], raw[6:i]
    i = raw.rindex('&token=')
    return after(raw[:i], key), raw[i + 7:]


class Netty:
    """Netty gateway admin: form POSTs, 200 {"code":200,...}; errors 400 {"message":...}. GET anything dumps the state."""

    def __init__(self):
        self.services, self.tokens, self.bindings, self.black = {}, {}, {}, set()

    def handle(self, m, path, query, raw):
        if m == 'GET':
            return 200, {'services': self.services, 'tokens': self.tokens, 'bindings': self.bindings, 'black': sorted(self.black)}
        if path == '/service/add':
            s = json.loads(after(raw, 'service'))
            if s['id'] in self.services:
                return 400, {'code': 400, 'message': '服务已存在'}
            self.services[s['id']] = s
        elif path == '/service/delete':
            sid = after(raw, 'id')
            self.services.pop(sid, None)
            for b in self.bindings.values():
                b.pop(sid, None)
        elif path == '/token/save':
            a = json.loads(after(raw, 'auth'))
            self.tokens[a['id']] = a
        elif path == '/token/bind':
            s, tok = with_token(raw, 'service')
            s = json.loads(s)
            if s.get('serviceId') not in self.services:
                return 400, {'code': 400, 'message': '服务不存在'}
            if tok not in self.tokens:
                return 400, {'code': 400, 'message': 'token不存在'}
            self.bindings.setdefault(tok, {})[s['serviceId']] = s
        elif path == '/token/unbind':
            sid, tok = with_token(raw, 'serviceId')
            if self.bindings.get(tok, {}).pop(sid, None) is None:
                return 400, {'code': 400, 'message': 'token不存在'}
        elif path == '/token/delete':
            tok = after(raw, 'id')
            self.tokens.pop(tok, None)
            self.bindings.pop(tok, None)
        elif path == '/black/add':
            self.black.add(after(raw, 'ip'))
        elif path == '/black/delete':
            ip = after(raw, 'host')
            if ip not in self.black:
                return 400, {'code': 400, 'message': 'ip不存在'}
            self.black.discard(ip)
        else:
            return 404, {'code': 404, 'message': 'Not found'}
        return 200, {'code': 200, 'message': 'success'}


def handler(app):
    lock = threading.Lock()

    class H(BaseHTTPRequestHandler):
        def handle_any(self):
            path, _, query = self.path.partition('?')
            n = int(self.headers.get('Content-Length') or 0)
            raw = self.rfile.read(n).decode('utf-8') if n else ''
            try:
                with lock:
                    code, out = app.handle(self.command, path, query, raw)
            except Exception as e:
                code, out = 400, {'code': 400, 'message': '参数错误: %s' % e}
            self.send_response(code)
            if code != 204:
                data = json.dumps(out, ensure_ascii=False).encode('utf-8')
                self.send_header('Content-Type', 'application/json; charset=utf-8')
                self.send_header('Content-Length', str(len(data)))
                self.end_headers()
                self.wfile.write(data)
            else:
                self.end_headers()

        do_GET = do_POST = do_PUT = do_PATCH = do_DELETE = handle_any

        def log_message(self, *args):
            pass
    return H


def serve(kong_port=18001, netty_port=18002):
    servers = [ThreadingHTTPServer(('127.0.0.1', p), handler(app)) for p, app in ((kong_port, Kong()), (netty_port, Netty()))]
    for s in servers:
        threading.Thread(target=s.serve_forever, daemon=True).start()
    return servers


if __name__ == '__main__':
    ports = [int(a) for a in sys.argv[1:3]]
    serve(*ports)
    print('gateway stand-in: kong %s, netty %s' % tuple(ports + [18001, 18002][len(ports):]), flush=True)
    threading.Event().wait()
